package com.welrario.download.util

/* The app downloads show their toasts as the file downloads do. */
typealias ToastUtil = com.welrario.filedownload.util.ToastUtil
