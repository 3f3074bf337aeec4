package com.welrario.upgrade;

/**
 * Layout resource id for the upgrade dialog, generated with the resources and kept in step with
 * them.
 */
public final class R$layout {
    public static final int dialog_upgrade = 2131558456;
}
