/*
 * Builds a read-only list of cards for one fertiliser recommendation read from an XML file. init
 * parses the file's PLANT element once and turns its sections into MaterialList records in a fixed
 * order: soil attributes, fertiliser plan, one or two detailed plans, then remarks. It then
 * installs an adapter over them. The soil section also sets lvtype and lvindex, which later pick
 * the FERLEVEL element for the detailed plans.
 */
package net.telrilia.fercsm.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListAdapter
import android.widget.ListView

import java.io.File
import java.util.regex.Pattern

import net.telrilia.fercsm.common.println
import net.telrilia.fercsm.model.Bean
import net.telrilia.fercsm.ui.activity.ActFertiMap

import org.dom4j.Element
import org.dom4j.io.SAXReader

/**
 * A ListView filled only by init; its constructor takes model objects directly, so it is created
 * in code.
 */
@SuppressLint("ViewConstructor")
class FersouView(
    context: Context,
    val sf: Bean.ServerFile,
    val fersou: Bean.Fersou,
    val initFields: Map<String, Bean.InitQField>
) :
    ListView(context, null, 0) {

    /**
     * re splits on an ASCII or full-width colon; the maps turn a level from getLevel into the
     * label appended to a value.
     */
    companion object {
        val re: Pattern = Pattern.compile("[:：]")
        val levelMap = mapOf(
            1 to "(高)", 2 to "(中)", 3 to "(低)"
        )
        val phMap = mapOf(
            1 to "(强碱性)", 2 to "(碱性)", 3 to "(微碱性)",
            4 to "(中性)", 5 to "(微酸性)", 6 to "(酸性)",
            7 to "(强酸性)"
        )
    }

    /**
     * Set on the first init call so the XML is parsed and the adapter installed just once.
     */
    var isInit = false

    /**
     * Nutrient level key such as OM1-TN2-AP3-AK1, compared with each FERLEVEL's lvtype attribute.
     */
    var lvtype = ""
    /**
     * The four levels minus one as base-3 digits, such as 0120.
     */
    var lvindex = ""

    /**
     * Adapters set from outside are ignored; only init installs one, through super.setAdapter.
     */
    override fun setAdapter(adapter: ListAdapter?) {}

    fun init() {
        if (!isInit) {
            isInit = true
            val data = getMaterialList()
            val adapter = newAdapter(data)
            super.setAdapter(adapter)
        }
    }

    private fun getMaterialList(): MutableList<MaterialListView.MaterialList> {
        // The path is resolved against the current city directory held by ActFertiMap.
        val file = File(ActFertiMap.city.cityDir, sf.path)
        val reader = SAXReader().apply {
            setFeature("http://xml.org/sax/features/external-general-entities", false)
            setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        }
        val doc = reader.read(file).rootElement.element("PLANT")
        // getSoilAttributes must run before getDetailedPlans: it sets lvtype and lvindex, which
        // getFerLevel reads to choose the FERLEVEL element.
        return mutableListOf(
            getSoilAttributes(doc),
            getFertiliserPlan(doc)
        ).apply {
            addAll(getDetailedPlans(doc))
            add(getRemarks(doc))
        }
    }

    private fun newAdapter(arr: List<MaterialListView.MaterialList>): ListAdapter {
        // Every row view is built up front, so getView ignores convertView and returns the same
        // instance per position.
        val views = Array(arr.size) {
            MaterialListView(context, arr[it])
        }
        return object : BaseAdapter() {
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getItem(position: Int): Any {
                return arr[position]
            }

            override fun getCount(): Int {
                return arr.size
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                return views[position].apply { init() }
            }
        }
    }

    private fun getSoilAttributes(doc: Element): MaterialListView.MaterialList {
        val soilLevel = doc.element("SOILLEVEL")
        val map = mutableMapOf<String, String>()
        map["地块归属"] = "${fersou.strTown} ${fersou.strVill}"
        map["土壤类型"] = fersou.strSoil

        var element = soilLevel.element("LEVELOM")
        // The !! throws if initFields lacks this key, as do the three lookups below.
        var field = initFields["有机质"]!!
        // Thresholds run high to low: at or above break2 gives 1, at or above break1 gives 2,
        // otherwise 3.
        var o = getLevel(
            fersou.sol_OM,
            element.attributeDouble("break2"),
            element.attributeDouble("break1"),
            element.attributeDouble("break0")
        )
        map[field.fieldShow] = fersou.sol_OM.format(field.feildFloat) + levelMap[o]

        element = soilLevel.element("LEVELTN")
        field = initFields["全氮"]!!
        var t = getLevel(
            fersou.sol_TN,
            element.attributeDouble("break2"),
            element.attributeDouble("break1"),
            element.attributeDouble("break0")
        )
        map[field.fieldShow] = fersou.sol_TN.format(field.feildFloat) + levelMap[t]

        element = soilLevel.element("LEVELAP")
        field = initFields["有效磷"]!!
        var p = getLevel(
            fersou.sol_AP,
            element.attributeDouble("break2"),
            element.attributeDouble("break1"),
            element.attributeDouble("break0")
        )
        map[field.fieldShow] = fersou.sol_AP.format(field.feildFloat) + levelMap[p]

        element = soilLevel.element("LEVELAK")
        field = initFields["速效钾"]!!
        var k = getLevel(
            fersou.sol_AK,
            element.attributeDouble("break2"),
            element.attributeDouble("break1"),
            element.attributeDouble("break0")
        )
        map[field.fieldShow] = fersou.sol_AK.format(field.feildFloat) + levelMap[k]

        element = soilLevel.element("LEVELTN")
        field = initFields["pH值"]!!
        // Seven descending thresholds give levels 1 to 7; pH 7.0 first reaches 6.5, the fourth, so
        // it gets level 4, neutral.
        var ph = getLevel(fersou.sol_pH, 9.5, 8.5, 7.5, 6.5, 5.5, 4.5, 0.0)
        map[field.fieldShow] = fersou.sol_pH.format(field.feildFloat) + phMap[ph]

        lvtype = "OM$o-TN$t-AP$p-AK$k"
        // Each level is 1 to 3, so each digit is 0 to 2; levels 1,2,3,1 give 0120.
        lvindex = "${o - 1}${t - 1}${p - 1}${k - 1}"

        return MaterialListView.MaterialList("地块属性", map)
    }

    private fun getFertiliserPlan(doc: Element): MaterialListView.MaterialList {
        val map = mutableMapOf<String, String>()
        map["目标产量"] = doc.attributeValue("CYield")
        // Text after the first = is split on either colon into N, P and K amounts; "X = 12:6:8"
        // yields 12, 6, 8.
        var arr =
            doc.attributeValue("NPKRate").run { split("=")[1].trim().split(re) }
        map["氮素用量"] = arr[0] + "公斤/亩"
        map["磷素用量"] = arr[1] + "公斤/亩"
        map["钾素用量"] = arr[2] + "公斤/亩"
        return MaterialListView.MaterialList("施肥方案", map)
    }

    private fun getDetailedPlans(doc: Element): List<MaterialListView.MaterialList> {
        val map = mutableMapOf<String, String>()
        val ferlevel = getFerLevel(doc)
        // When FSouS is 2, each FERBATCH feeds two cards, from FUsage and FUsage2. Batches sharing
        // an FName overwrite earlier ones.
        return if (doc.attributeValue("FSouS") == "2") {
            val map2 = mutableMapOf<String, String>()
            ferlevel.elements("FERBATCH").forEach {
                map[it.attributeValue("FName")] = "${it.attributeValue("FTime")} ${it.attributeValue("FUsage")}"
                map2[it.attributeValue("FName")] = "${it.attributeValue("FTime")} ${it.attributeValue("FUsage2")}"
            }
            listOf(
                MaterialListView.MaterialList("明细方案1", map, true),
                MaterialListView.MaterialList("明细方案2", map2, true)
            )
        } else {
            ferlevel.elements("FERBATCH").forEach {
                map[it.attributeValue("FName")] = "${it.attributeValue("FTime")} ${it.attributeValue("FUsage")}"
            }
            listOf(MaterialListView.MaterialList("明细方案", map, true))
        }
    }

    private fun getRemarks(doc: Element): MaterialListView.MaterialList {
        val map = mutableMapOf<String, String>()
        // Each REMARKS child becomes a numbered item from 1, taking its descr attribute.
        val remarks = doc.element("REMARKS").elements()
        for (i in remarks.indices) {
            map["事项${i + 1}"] = remarks[i].attributeValue("descr")
        }
        return MaterialListView.MaterialList("注意事项", map, true)
    }

    private fun getFerLevel(doc: Element): Element {
        println(lvindex)
        println(lvtype)
        val ferlevels = doc.elements("FERLEVEL")
        // Read as base 3: 0120 gives 0·27 + 1·9 + 2·3 + 0 = 15, so element 15 is tried first.
        var ferLevelIndex = lvindex.toInt(3)
        var e = ferlevels[ferLevelIndex]
        // On a mismatch every FERLEVEL is scanned; if none matches, the PLANT element itself is
        // returned.
        if (lvtype != e.attributeValue("lvtype")) {
            //  如果对不上需要遍历检查
            for (e2 in ferlevels) {
                if (lvtype == e2.attributeValue("lvtype")) {
                    return e2
                }
            }
            //  遍历没找到，关系表有问题
            return doc
        }
        return e
    }

    // Returns the 1-based index of the first threshold that the value reaches, or the number of thresholds.
    private fun getLevel(value: Double, vararg arr: Double): Int {
        for (i in arr.indices) {
            if (value >= arr[i]) {
                return i + 1
            }
        }
        return arr.size
    }

    private fun Element.attributeDouble(attr: String): Double = attributeValue(attr).toDouble()

    /**
     * String.format uses the default locale, so the decimal separator follows the device.
     */
    private fun Number.format(i: Int): String = String.format("%.${i}f", this)
}
