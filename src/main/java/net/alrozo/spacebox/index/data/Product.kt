/*
 * Gives IndexMall's "data" list its element type, adding no members to MallBase.
 */
package net.alrozo.spacebox.index.data

class Product : MallBase()
