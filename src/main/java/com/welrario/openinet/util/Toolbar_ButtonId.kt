/*
 * Identifies the navigation buttons in the toolbar.
 */
package com.welrario.openinet.util

//头部导航按钮ID
enum class Toolbar_ButtonId(id: Int) {
    /**
     * id is a constructor parameter without val, so it is not stored and cannot be read back; the
     * numbers 0 to 13 match each constant's ordinal.
     */
    Toolbar_Back(0),
    Toolbar_Forward(1),
    Toolbar_Home(2),
    Toolbar_Bookmark(3),
    Toolbar_Tabs(4),
    Toolbar_Refresh(5),
    Toolbar_Forbid(6),
    Toolbar_UA(7),
    Toolbar_Zoom(8),
    Toolbar_Close(9),
    Toolbar_GoSetting(10),
    Toolbar_GoHistory(11),
    Toolbar_GoBookmark(12),
    Toolbar_Funtions(13),
}
