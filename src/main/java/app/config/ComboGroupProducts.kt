package app.config

import cn.valririo.www.mo.Product
import java.math.BigDecimal

/** One combo of a combo group in the cart: how many of it were sold and its products. */
internal data class ComboGroupProducts(val qty: BigDecimal, val products: List<Product>)
