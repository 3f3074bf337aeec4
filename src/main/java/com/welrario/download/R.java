package com.welrario.download;

public final class R {
    /**
     * Generated view ids for the download dialogs; do not edit by hand.
     */
    public static final class id {
        public static final int cancel;
        public static final int fileSize;
        public static final int icon;
        public static final int ok;
        public static final int onlyCancel;
        public static final int storageLeft;
        public static final int storageValue;
        public static final int title;
        static {
            cancel = 2131361926;
            fileSize = 2131362074;
            icon = 2131362117;
            ok = 2131362255;
            onlyCancel = 2131362261;
            storageLeft = 2131362379;
            storageValue = 2131362380;
            title = 2131362424;
        }
    }

    /**
     * Generated layout ids for the download and note dialogs.
     */
    public static final class layout {
        public static final int fragment_download_dialog;
        public static final int note_dialog;
        static {
            fragment_download_dialog = 2131558473;
            note_dialog = 2131558543;
        }
    }

    /**
     * Generated icon ids, one for each kind of downloaded file.
     */
    public static final class mipmap {
        public static final int icon_apk;
        public static final int icon_image;
        public static final int icon_other;
        public static final int icon_pic;
        public static final int icon_video;
        static {
            icon_apk = 2131689540;
            icon_image = 2131689541;
            icon_other = 2131689543;
            icon_pic = 2131689544;
            icon_video = 2131689545;
        }
    }

    /**
     * Generated string ids for download status and disk space messages.
     */
    public static final class string {
        public static final int Add_to_download_queue;
        public static final int Download_finished;
        public static final int Insufficient_Disk_Space;
        public static final int Start_downloading;
        public static final int download_size;
        static {
            Add_to_download_queue = 2131886081;
            Download_finished = 2131886086;
            Insufficient_Disk_Space = 2131886090;
            Start_downloading = 2131886099;
            download_size = 2131886183;
        }
    }

    /**
     * Generated style id used for the dialogs.
     */
    public static final class style {
        public static final int CircleDialogStyle;
        static {
            CircleDialogStyle = 2131951893;
        }
    }
}
