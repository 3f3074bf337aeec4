/*
 * Declares an empty generic class with one type parameter and no members.
 */
package com.welrario.openinet.ui.widget.bulletinboard.api.data

class DataParent<A>
