/*
 * Bean loads and models a city's downloadable files, its field definitions and its soil features.
 * The stored client file list is read as JSON from city.downloadList through the shared mapper.
 * CSFile compares that list with a server list to decide what to download, and saveServerFiles
 * writes the server list back to the same file. mapOfInitQField parses an XML file of field
 * definitions into a lookup map. newFersou copies a map feature's soil attributes into a Fersou,
 * and toMap turns a Fersou into ordered label-value rows.
 */
package net.telrilia.fercsm.model

import com.esri.core.map.Feature
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import org.codehaus.jackson.annotate.JsonIgnore
import org.codehaus.jackson.annotate.JsonProperty
import org.codehaus.jackson.map.ObjectMapper
import org.dom4j.DocumentException
import org.dom4j.Element
import org.dom4j.io.SAXReader

@Suppress("SpellCheckingInspection")
object Bean {
    val mapper = ObjectMapper()

    fun getClientFiles(city: Setting.City): List<Bean.ServerFile> {
        val f = city.downloadList
        // A missing file, or any read error below, gives an empty list, so every server file then
        // counts as missing.
        if (!f.exists()) return emptyList()
        return try {
            mapper.readValue(f, Requests.list_type) as List<Bean.ServerFile>
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * Equality covers only name, date, path and data, because isNecessity and title are declared
     * in the body; the contains checks in downloadFiles compare by these four.
     */
    data class ServerFile(var name: String = "", var date: String = "", var path: String = "", var data: Map<String, String>? = null) {
        @field:JsonProperty("isNecessity")
        var isNecessity = false

        @JsonIgnore
        var title: Any? = null
    }

    /**
     * When clientFiles is not passed, the city's stored list is read as the object is built;
     * downloadFiles is then computed once, before isNotFound and isNeedToDownload.
     */
    data class CSFile(val isDownMap: Boolean = false, val city: Setting.City = Setting.default_city, val clientFiles: ArrayList<Bean.ServerFile> = ArrayList(getClientFiles(city)), val serverFiles: List<Bean.ServerFile> = emptyList()) {
        val downloadFiles: List<Bean.ServerFile> = downloadFiles()
        val isNotFound = serverFiles.isEmpty()
        val isNeedToDownload: Boolean = downloadFiles.isNotEmpty()

        @Throws(IOException::class)
        fun saveServerFiles() {
            val f = city.downloadList
            // Replaces the stored client list with the whole server list.
            mapper.writeValue(f, serverFiles)
        }

        // Map mode downloads every missing file; otherwise only the missing necessary ones.
        private fun downloadFiles(): List<Bean.ServerFile> {
            val list = ArrayList<Bean.ServerFile>()
            // Example: server has A (necessary) and B (not), client has nothing; map mode yields A
            // and B, otherwise only A.
            if (isDownMap) {
                for (sf in serverFiles) {
                    if (!clientFiles.contains(sf))
                        list.add(sf)
                }
            } else {
                for (f in serverFiles) {
                    if (f.isNecessity && !clientFiles.contains(f)) {
                        list.add(f)
                    }
                }
            }
            return list
        }
    }

    fun Bean.ServerFile.getTitle(): String {
        // The CropName entry is used when present; when data is null or lacks that key, name is
        // used.
        return this.data?.get("CropName") ?: this.name
    }

    @Throws(DocumentException::class)
    fun mapOfInitQField(city: Setting.City): Map<String, Bean.InitQField> {
        val f = city.initQFieldsFile
        val map = HashMap<String, Bean.InitQField>()
        // A missing file returns an empty map without parsing, while malformed XML throws
        // DocumentException.
        if (!f.exists()) return map
        val doc = SAXReader().read(f)
        val iterator = doc.rootElement.elements().iterator()
        while (iterator.hasNext()) {
            val e = iterator.next() as Element

            // "-" becomes -1, and any other text is parsed as an integer, so "2" gives 2.
            val ff = e.attribute("FeildFloat").text
            val i = InitQField(e.attribute("id").text, e.attribute("FieldName").text, e.attribute("FieldShow").text,
                    if (ff == "-") -1 else Integer.parseInt(ff))
            // Entries are keyed by field name, so a later duplicate name replaces the earlier
            // entry; the FdFerZone entry is also keyed by its id.
            map.put(i.fieldName, i)
            if (i.id == "FdFerZone") {
                map.put(i.id, i)
            }
        }
        return map
    }

    fun newFersou(fr: Feature): Fersou {
        return Fersou(fr.getAttributeValue("省土种").string(),
                if (fr.getAttributeValue("乡镇名称") == null)
                    fr.getAttributeValue("乡镇名").string()
                else
                    fr.getAttributeValue("乡镇名称").string(),
                if (fr.getAttributeValue("村庄名称") == null)
                    fr.getAttributeValue("村庄名").string()
                else
                    fr.getAttributeValue("村庄名称").string(),
                fr.getAttributeValue("有机质").string().toDouble(),
                fr.getAttributeValue("全氮").string().toDouble(),
                fr.getAttributeValue("有效磷").string().toDouble(),
                fr.getAttributeValue("速效钾").string().toDouble(),
                fr.getAttributeValue("pH值").string().toDouble())
    }

    fun Any?.string(): String {
        return this?.toString() ?: ""
    }

    data class Fersou(
            val strSoil: String,
            val strTown: String,
            val strVill: String,
            val sol_OM: Double,
            val sol_TN: Double,
            val sol_AP: Double,
            val sol_AK: Double,
            val sol_pH: Double
    )

    fun Fersou.toMap(map: Map<String, InitQField>): LinkedHashMap<String, String> {
        /**
         * Insertion order is kept, and the first row joins town and village with a space.
         */
        val linkedHashMap = LinkedHashMap<String, String>()
        linkedHashMap.put("地块归属", "$strTown $strVill")
        linkedHashMap.put("土壤类型", "$strSoil")
        linkedHashMap.put("", "")
        linkedHashMap.put("", "")
        linkedHashMap.put("", "")
        linkedHashMap.put("", "")
        linkedHashMap.put("", "")
        return linkedHashMap
    }

    data class InitQField(val id: String, val fieldName: String, val fieldShow: String, val feildFloat: Int)

}
