/*
 * Binds the dialog_upgrade layout by looking up each child once, in the constructor. Each property
 * is non-null, so every id must exist under root or construction fails. inflate makes the view and
 * wraps it, and UpgradeDialog reads the fields to set texts and click handlers.
 */
package com.welrario.upgrade.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.welrario.upgrade.R

/**
 * The binding of dialog_upgrade, in the shape the view binding compiler gives.
 */
class DialogUpgradeBinding(val root: View) {
    /**
     * findViewById searches root and its children, so any view with the same id elsewhere in that
     * tree may be found first.
     */
    val upgradeBtnYes: Button = root.findViewById(R.id.upgrade_btn_yes)
    val upgradeBtnNo: Button = root.findViewById(R.id.upgrade_btn_no)
    val upgradeStart: TextView = root.findViewById(R.id.upgrade_start)
    val upgradeTitle: TextView = root.findViewById(R.id.upgrade_title)
    val upgradeProgress: ContentLoadingProgressBar = root.findViewById(R.id.upgrade_progress)
    val upgradeDlCancell: Button = root.findViewById(R.id.upgrade_dl_cancell)
    val upgradeVersion: TextView = root.findViewById(R.id.upgrade_version)
    val upgradeSize: TextView = root.findViewById(R.id.upgrade_size)
    val upgradeDescription: TextView = root.findViewById(R.id.upgrade_description)

    companion object {
        // With attachToParent true, the inflater returns the parent rather than the new view, so
        // root becomes the parent; UpgradeDialog passes false.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogUpgradeBinding(inflater.inflate(R.layout.dialog_upgrade, parent, attachToParent))
    }
}
