/*
 * Fills the upgrade dialog from UpgradeHelper's shared state: config supplies the labels,
 * versionMap the version, size and notes read with getV, and isLocalVersion with apk_path decides
 * between installing and downloading. Whether the update is mandatory comes from the second field
 * of composeTracker(). Each button sends its tracker event through send before acting, and onStart
 * offers the install prompt again on every start while a local version exists.
 */
package com.welrario.upgrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.welrario.upgrade.databinding.DialogUpgradeBinding
import com.welrario.upgrade.util.getV
import com.welrario.usage.ITypeCommon

/**
 * The upgrade notice: the new version, its size and what changed. Update downloads it and installs
 * it, cancel stops the download; the other button puts it off, or leaves the app when the update is
 * mandatory. A saved download is offered for install straight away.
 */
class UpgradeDialog : DialogFragment() {
    lateinit var binding: DialogUpgradeBinding

    private fun send(event: ITypeCommon.ObEvent) {
        UpgradeHelper.config?.tracker?.sendLimitVarDuidEvent(null, event.name, *UpgradeHelper.composeTracker())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogUpgradeBinding.inflate(inflater, container, false)
        val config = UpgradeHelper.config
        val map = UpgradeHelper.versionMap
        // A mandatory update makes the dialog non-cancelable and turns the second button into
        // exit, which also finishes the activity.
        val mandatory = UpgradeHelper.composeTracker()[1] == "Mandatory"
        isCancelable = !mandatory
        binding.apply {
            upgradeStart.text = config?.langTitleUpdate
            upgradeTitle.text = config?.langTitleGotNew
            upgradeVersion.text = "${config?.langTitleVersion}${getV(map, map, "versionName")}"
            upgradeSize.text = "${config?.langTitleSize}${getV(map, map, "appSize")}"
            upgradeDescription.text = getV(map, map, "updateDesc")
            upgradeBtnYes.text = config?.langBtnUpdateNow
            upgradeBtnNo.text = if (mandatory) config?.langBtnExit else config?.langBtnUpdateLater
            upgradeBtnYes.setOnClickListener {
                // A saved apk is installed straight from apk_path, with no download and no event.
                if (UpgradeHelper.isLocalVersion) {
                    UpgradeHelper.installApp(requireContext(), UpgradeHelper.apk_path)
                } else {
                    send(ITypeCommon.ObEvent.Upgrade_Update)
                    UpgradeHelper.downloadApk(requireContext())
                }
            }
            upgradeBtnNo.setOnClickListener {
                // InstallCancelled is sent when a saved apk exists, Upgrade_Exit otherwise.
                send(if (UpgradeHelper.isLocalVersion) ITypeCommon.ObEvent.Upgrade_InstallCancelled else ITypeCommon.ObEvent.Upgrade_Exit)
                dismiss()
                if (mandatory) requireActivity().finish()
            }
            upgradeDlCancell.setOnClickListener {
                // The running task is cancelled before its event is sent and the dialog closes.
                UpgradeHelper.cancelCurrentTask()
                send(ITypeCommon.ObEvent.Upgrade_DownloadCancelled)
                dismiss()
            }
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the dialog shows the install prompt again.
        if (UpgradeHelper.isLocalVersion) UpgradeHelper.showInstallDialog()
    }
}
