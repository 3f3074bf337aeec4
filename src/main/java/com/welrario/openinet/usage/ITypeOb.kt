/*
 * Holds three enums nested in a singleton object, with no state or logic: two classify keyboard
 * and mouse kinds, and one names events grouped by prefix such as tab, toolbar, page loading,
 * upgrade and ad.
 */
package com.welrario.openinet.usage

/**
 * A Kotlin object holding only nested types, reached as ITypeOb.KeyboardType, ITypeOb.MouseType
 * and ITypeOb.ObEvent.
 */
object ITypeOb
{

    // Ordinals follow declaration order, so inserting an entry shifts the ordinal of every later
    // one.
    enum class KeyboardType
    {
        HardwareKeyboard,
        VirtualKeyboard,
        MobieKeyboard,
        Unkown,
    }

    // Separate from KeyboardType, so its Unkown entry is a distinct constant from
    // KeyboardType.Unkown.
    enum class MouseType
    {
        HardwareMouse,
        VirtualMouse,
        Unkown,
    }

    // Kotlin's name and valueOf round-trip these entries exactly, so renaming one changes any
    // string form built from it.
    enum class ObEvent
    {
        // DeviceStatus has ordinal zero, and the rest run in written order down to WatchNext.
        DeviceStatus,
        APPLaunch,
        APPFinish,
        USBKeyboard,
        VirtualKeyboard,
        USBMouse,
        VirtualMouse,
        History,
        Bookmark,
        Test,
        UserSelect,
        // 键盘
        KeyEvent,
        // 标签事件
        TabEvent_Add,
        TabEvent_Close,
        TabEvent_CloseAll,
        TabEvent_Switch,
        // 工具栏功能事件
        ToolbarEvent_Back,  // 返回
        ToolbarEvent_Forward,   // 前进
        ToolbarEvent_Stop,  // 暂停 恢复
        ToolbarEvent_Refresh,   // 刷新
        ToolbarEvent_GoHome,    // 回到主页
        ToolbarEvent_Bookmark,  // 标签
        ToolbarEvent_UnBookmark,    // 取消标签
        ToolbarEvent_BlockPage,
        ToolbarEvent_BlockPopup,
        ToolbarEvent_UaChange,
        ToolbarEvent_ScaleChange,
        ToolbarEvent_StartIcognito, // 开启无痕
        ToolbarEvent_StopIcognito,  // 关闭无痕
        ToolbarEvent_PageTurning,   // 翻页
        ToolbarEvent_GoSettings,    // 跳转设置
        ToolbarEvent_GoHistory,     // 跳转历史记录
        ToolbarEvent_GoBookmark,    // 跳转标签
        ToolbarEvent_Functions,
        // 网页加载信息
        LoadPage_Error,
        LoadPage_StartTimer,    // 开始计时
        LoadPage_TimeElapsed,   // 计时结束
        LogoClick, // 首页点击
        Upgrade_Notice,     // 更新弹窗提醒
        Upgrade_Update,     // 更新
        Upgrade_Exit,       // 跳过更新
        Upgrade_Download,   // 开始下载
        Upgrade_DownloadCancelled,  // 取消下载
        Upgrade_Downloaded, // 下载完成
        Upgrade_Install,    // 开始安装
        Upgrade_Installed, // 安装完成
        Upgrade_InstallCancelled,   // 取消安装
        AD_Request,
        AD_Show,
        AD_Timeout,
        AD_Click,
        AD_NoFilled,
        Deeplink,
        WatchNext,
    }
}
