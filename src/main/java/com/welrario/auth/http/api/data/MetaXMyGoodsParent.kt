package com.welrario.auth.http.api.data

/**
 * The goods the user bought; a goods item in use (use = 1) of group "cursor" gives the mouse
 * cursor image icon3.
 */
class MetaXMyGoodsParent(var list: List<MetaXMyGoods>)

/**
 * One bought goods item; group, use and icon3 are explained above.
 */
class MetaXMyGoods(var group: String, var use: Int, var icon3: String)
