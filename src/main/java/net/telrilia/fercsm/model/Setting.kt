package net.telrilia.fercsm.model

import android.content.Context
import java.io.File
import net.telrilia.fercsm.common.App
import net.telrilia.fercsm.common.getStoragePath

/**
 * Zhejiang's prefecture cities and their counties, read from assets/zhejiang.csv
 * (code,name,xmin,ymin,xmax,ymax in Web Mercator metres; the first row is the province).
 */
object Setting {
    lateinit var default_city: City
    var cities: List<City>? = null

    // host:port of the custom tile services: the data server the user set
    val IMGSERVER get() = LocalMap["static_server"]
    val ANOSERVER get() = LocalMap["static_server"]

    fun init(context: Context) {
        val all = LinkedHashMap<String, City>()
        context.assets.open("zhejiang.csv").bufferedReader().useLines { lines ->
            lines.filter { !it.startsWith("#") && it.isNotBlank() }.forEach {
                val v = it.split(",")
                // a prefecture's parent is the province, a county's its prefecture
                val parent = if (v[0].endsWith("00")) all["330000"] else all[v[0].substring(0, 4) + "00"]
                all[v[0]] = City(v[0], v[1], v[2].toDouble(), v[3].toDouble(), v[4].toDouble(), v[5].toDouble(), parent)
            }
        }
        default_city = all.getValue("330000")
        all.values.forEach { it.parent?.counties?.add(it) }
        cities = default_city.counties
    }

    fun findCity(code: String): City? = cities?.flatMap { it.counties + it }?.find { it.code == code }

    class City(val code: String, val name: String, val xmin: Double, val ymin: Double, val xmax: Double, val ymax: Double, val parent: City?) {
        val counties = ArrayList<City>()
        val tag get() = name

        fun isCounty() = !code.endsWith("00")

        /** Folder on the data server: 330000/331000/331081 */
        val regionPath: String get() = if (parent == null) code else parent.regionPath + "/" + code

        val cityDir by lazy { File(getStoragePath(), App.DIR + "/" + regionPath) }
        val downloadList get() = File(cityDir, "download.list.json")
        val initQFieldsFile get() = File(cityDir, "InitQFields.xml")
        val IMGtpk get() = File(cityDir, "IMG.tpk")
        val ANOtpk get() = File(cityDir, "ANO.tpk")
        val BOUtpk get() = File(cityDir, "BOU.tpk")
        val geoDatabase get() = File(cityDir, "fields.geodatabase")
        val AMPFile get() = File(cityDir, "AMP.xml")
        val AMUFile get() = File(cityDir, "AMU.xml")
        val villageFile get() = File(cityDir, "village.xml")
    }
}
