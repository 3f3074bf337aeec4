/*
 * A mutable payload whose string fields all start empty. The four nested groups are created with
 * the object and held in vals, so their fields are set in place rather than the groups being
 * replaced. event_data is a mutable list that events are appended to.
 */
package com.welrario.dr.data

/**
 * The body of a dr event post: the device, product, setting and software facts, then the events.
 */
class OBEvent {
    var duid = ""
    var message_version = ""
    val hardware_info = HardwareInfo()
    val product_info = ProductInfo()
    val setting = Setting()
    val software_info = SoftwareInfo()
    val event_data: MutableList<OBEventItem> = ArrayList()

    class HardwareInfo {
        var device_type = ""
        var dpi = ""
        var height = ""
        var network_type = ""
        var ram = ""
        var soc = ""
        var width = ""
    }

    class ProductInfo {
        var channel_id = ""
        var product_name = ""
        var product_version = ""
        var project_name = ""
        var project_tag = ""
    }

    class Setting {
        var country = ""
        var language = ""
        var time_zone = ""
    }

    class SoftwareInfo {
        var app_instance_id = ""
        var opengles_version = ""
        var os_type = ""
        var os_version = ""
    }
}
