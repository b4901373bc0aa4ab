/*
 * Downloads a device's status web page by serial number and turns it into a DeviceLive snapshot.
 * fetch gets the HTML and works out a last-data timestamp, first from chart Date values and
 * otherwise from relative "назад" text. It then picks one of three page layouts by marker strings
 * and runs the regex extractors for that layout. Each extractor reads the HTML string only and
 * returns null or false when its pattern is absent. Apart from the precompiled date pattern, no
 * state is kept between calls.
 */
package com.company.remoteaccess

import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

object PoolFetcher {

    private const val BASE_URL = "http://203.0.113.21"

    /** Страница устройства; адрес портала берётся из свойства portal.url, иначе BASE_URL. */
    fun pageUrl(serial: String?): String =
        "${System.getProperty("portal.url") ?: BASE_URL}/poolstyle?serial=$serial"

    /**
     * Returns null when the download fails, or when every reading for the detected layout is
     * missing and no timestamp was found. A page that loads but carries no data is therefore
     * treated like an unreachable one. A reading that fails its own checks becomes a null field
     * and does not fail the whole result.
     */
    fun fetch(serial: String): DeviceLive? {
        val html = download(pageUrl(serial)) ?: return null

        // Время последних данных считаем одинаково для всех типов
        var lastDataMs = extractLastDataMs(html)
        // A result of 0 means no new Date(...) values were found, so the page's "... назад" text
        // is tried instead. If both fail, lastDataMs stays 0.
        if (lastDataMs == 0L) lastDataMs = extractAgoMs(html)

        // Layouts are checked in a fixed order: Mediport markers come first, RegPU is tested only
        // when they are absent, and PCU only when neither matched. A page with none of the markers
        // falls through to the Mediport branch.
        val isMediport = html.contains("gaugeData") || html.contains("name:'Ph'")
        val isRegPU = !isMediport && (
                html.contains("id=\"regPu\"") || html.contains("id=\"temCu\"")
                )
        val isPCU = !isMediport && !isRegPU && (
                html.contains("Статус фильтрации") ||
                        html.contains("Статус нагрева") ||
                        html.contains("pcutable")
                )

        when {
            // ---- RegPU ----
            isRegPU -> {
                val filterBool = onOffBool(byId(html, "regPu"))
                val heaterStr   = byId(html, "stHea")
                val heaterStr2  = byId(html, "stHe2")
                // Нагрев = ВКЛ если хотя бы один из stHea/stHe2 = ВКЛ
                //          ВЫКЛ если хотя бы один = ВЫКЛ (и нет ВКЛ)
                val heaterBool = when {
                    // The on check comes first, so stHea "ВЫКЛ" with stHe2 "ВКЛ" gives true. Two
                    // unreadable values give null.
                    onOffBool(heaterStr) == true || onOffBool(heaterStr2) == true -> true
                    onOffBool(heaterStr) == false || onOffBool(heaterStr2) == false -> false
                    else -> null
                }
                val temp = validTemp(byId(html, "temCu"))
                val alarm = newPcuAlarm(html)
                if (filterBool == null && heaterBool == null && temp == null && lastDataMs == 0L)
                    return null
                return DeviceLive(
                    lastDataMs = lastDataMs, alarm = alarm, isRegPU = true,
                    temperature   = temp,
                    heaterStatus  = heaterBool,
                    filterStatus  = filterBool
                )
            }

            // ---- UltiPCU ----
            isPCU -> {
                // PCU values come from label/value table rows rather than element ids, so each
                // label must match the page text exactly apart from surrounding whitespace.
                val filterStatus = pcuBool(html, "Статус фильтрации")
                val heaterStatus = pcuBool(html, "Статус нагрева")
                val temp         = validTemp(pcuValue(html, "Температура Текущая"))
                val alarm        = pcuAlarm(html)
                if (filterStatus == null && heaterStatus == null && temp == null && lastDataMs == 0L)
                    return null
                return DeviceLive(
                    lastDataMs   = lastDataMs, alarm = alarm, isRegPU = true,
                    temperature  = temp,
                    filterStatus = filterStatus,
                    heaterStatus = heaterStatus
                )
            }

            // ---- Mediport ----
            else -> {
                val ph    = extractParam(html, "Ph")
                val orp   = extractParam(html, "Rx")
                val chlor = extractParam(html, "Cl")
                val temp  = extractTemp(html)
                val flow  = extractFlow(html)
                val alarm = detectAlarm(html)
                // chlorByRedox returns false when the chlorination block is missing, so pumpStatus
                // is true unless that block's status text mentions redox.
                val pump  = !chlorByRedox(html)
                if (ph == null && orp == null && chlor == null && temp == null && flow == null && lastDataMs == 0L)
                    return null
                return DeviceLive(
                    ph = ph, orp = orp, chlor = chlor,
                    lastDataMs = lastDataMs, alarm = alarm, isRegPU = false,
                    temperature = temp, flowRate = flow, pumpStatus = pump
                )
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HTTP
    // ─────────────────────────────────────────────────────────────────────────

    private fun download(urlStr: String): String? {
        var conn: HttpURLConnection? = null
        return try {
            // The cast expects an http or https URL; any other scheme throws here, and the catch
            // below turns that into null like a network error.
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout    = 10_000
            conn.requestMethod  = "GET"
            conn.instanceFollowRedirects = true
            conn.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            )
            // Codes 300..399 are accepted as well; with redirects enabled most of them have
            // already been followed, and any body left is read as the page. The body is always
            // decoded as UTF-8.
            if (conn.responseCode in 200..399) {
                conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } else null
        } catch (_: Exception) {
            // Any exception, including a connect or read timeout after 10 seconds, yields null, so
            // fetch reports no data instead of throwing.
            null
        } finally {
            // Runs on success and on failure alike; conn is still null if building the URL or
            // opening the connection threw, hence the safe call.
            conn?.disconnect()
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Парсер для RegPU — id="xxx">value<
    // ─────────────────────────────────────────────────────────────────────────

    /** Значение тега с конкретным id="...". Возвращает текст до следующего < */
    private fun byId(html: String, id: String): String? {
        // Pattern.quote matches the id literally, and the lazy group between \s* strips padding.
        // For example, id="temCu" class="v"> 27.3 < yields "27.3", and an empty element yields
        // null. Only the first element with that id is used.
        val re = Pattern.compile(
            """id="${Pattern.quote(id)}"[^>]*>\s*([^<]*?)\s*<""",
            Pattern.DOTALL
        )
        val m = re.matcher(html)
        if (m.find()) return m.group(1)?.trim()?.ifEmpty { null }
        return null
    }

    /** ВКЛ → true, ВЫКЛ → false, иначе null */
    private fun onOffBool(v: String?): Boolean? = when (v?.trim()?.uppercase()) {
        "ВКЛ"  -> true
        "ВЫКЛ" -> false
        else   -> null
    }

    /**
     * Аварии RegPU:
     * - alDry ("Нет"/"Да") — сухой ход
     * - alOvl ("Нет"/"Да") — перегрузка
     * - .alarm-mode блоки — режимные аварии
     */
    private fun newPcuAlarm(html: String): Boolean {
        // alDry / alOvl: "Нет" / "Да"
        fun isYes(v: String?) = v?.trim()?.uppercase()?.contains("ДА") == true
        // The check is a case-insensitive contains, so "Да" or "да." count as an alarm and "Нет"
        // does not.
        if (isYes(byId(html, "alDry"))) return true
        if (isYes(byId(html, "alOvl"))) return true

        // .alarm-mode блоки
        val rex = Pattern.compile("""class="alarm-mode[^"]*"([^>]*)>""")
        // Scans every alarm-mode element and treats the first one whose attributes after class
        // lack display:none as a visible, active alarm. Attributes written before class are not
        // captured, so they are never checked.
        val m = rex.matcher(html)
        while (m.find()) {
            if (!(m.group(1) ?: "").contains("display:none")) return true
        }
        return false
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Парсер таблицы UltiPCU — <td>метка</td><td><b>значение</b>
    // ─────────────────────────────────────────────────────────────────────────

    private fun pcuValue(html: String, label: String): String? {
        // The .*? with DOTALL lets the value cell hold other markup before its first <b>. For
        // example, <td>Статус нагрева</td><td><span>x</span><b>ВКЛ</b> gives "ВКЛ".
        val re = Pattern.compile(
            """<td>\s*${Pattern.quote(label)}\s*</td>\s*<td>.*?<b>\s*([^<]*?)\s*</b>""",
            Pattern.DOTALL
        )
        val m = re.matcher(html)
        return if (m.find()) m.group(1)?.trim()?.ifEmpty { null } else null
    }

    /**
     * Uses the same mapping as onOffBool but reads table cells. Anything other than ВКЛ or ВЫКЛ
     * after trimming and uppercasing gives null, and so does a missing row.
     */
    private fun pcuBool(html: String, label: String): Boolean? =
        when (pcuValue(html, label)?.trim()?.uppercase()) {
            "ВКЛ"  -> true
            "ВЫКЛ" -> false
            else   -> null
        }

    /** "Нет" / null → false, всё остальное → true */
    private fun isPcuAlarmActive(v: String?): Boolean {
        // A missing row gives false; any text other than "нет", in any letter case, such as "Да"
        // or "1", gives true.
        val s = v?.trim()?.lowercase() ?: return false
        return s != "нет"
    }

    /**
     * Аварии UltiPCU:
     * - "Авария Сухой насос"
     * - "Авария Перегруз"
     * - .modbuserror блоки (общая связь)
     */
    private fun pcuAlarm(html: String): Boolean {
        if (isPcuAlarmActive(pcuValue(html, "Авария Сухой насос"))) return true
        if (isPcuAlarmActive(pcuValue(html, "Авария Перегруз"))) return true
        // общая ошибка связи с модулем
        val rex = Pattern.compile("""class="modbuserror[^"]*"([^>]*)>""")
        // Unlike the RegPU check, only the first modbuserror element is examined.
        val m = rex.matcher(html)
        if (m.find() && !(m.group(1) ?: "").contains("display:none")) return true
        return false
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Парсер Mediport — ТОЛЬКО по паттерну name:'X', val:num("Y")
    // ─────────────────────────────────────────────────────────────────────────

    /** Ищет name:'<name>', val:num("<value>") — точное совпадение имени */
    private fun extractParam(html: String, name: String): String? {
        val escaped = Pattern.quote(name)
        // The name, a comma, optional whitespace and val:num(" must appear in exactly this form,
        // so name:'Ph' does not match name:'Ph2'. The value is returned as text and is not parsed
        // as a number.
        val rex = Pattern.compile("""name:'$escaped',\s*val:num\("([^"]*)"\)""")
        val m = rex.matcher(html)
        if (m.find()) return m.group(1)?.trim()?.ifEmpty { null }
        return null
    }

    /** Температура: <div id="tempValue" style="font-size:22px">XX</div> */
    private fun extractTemp(html: String): String? {
        val rex = Pattern.compile("""id="tempValue"[^>]*>([^<]*)<""")
        val m = rex.matcher(html)
        // The text goes through validTemp, so "26,5" becomes "26.5" and values outside 1..100
        // become null.
        return if (m.find()) validTemp(m.group(1)) else null
    }

    /**
     * Хлорирование ли режим?
     * Хлорирование</h3> <div class="reg">Статус_Режим</div>
     */
    private fun chlorByRedox(html: String): Boolean {
        val rex = Pattern.compile(
            """Хлорирование</h3>\s*<div class="reg">([^<]*)</div>""",
            Pattern.DOTALL
        )
        val m = rex.matcher(html)
        // A page with no chlorination heading directly followed by a reg div gives false.
        if (!m.find()) return false
        val status = m.group(1) ?: return false
        return status.contains("redox", ignoreCase = true)
    }

    /**
     * Скорость потока:
     * <div class="lbl">Скорость потока</div>
     * <div class="big cl">0</div>
     */
    private fun extractFlow(html: String): String? {
        val rex = Pattern.compile(
            """Скорость потока</div>\s*<div class="big[^"]*">\s*([\d.,]+)""",
            Pattern.DOTALL
        )
        val m = rex.matcher(html)
        if (!m.find()) return null
        val v = m.group(1)?.replace(',', '.') ?: return null
        val d = v.toDoubleOrNull() ?: return null
        return if (d == 0.0) null else if (d % 1.0 == 0.0) d.toLong().toString() else v
    }

    /**
     * Аварии Mediport.
     * <div class="alarm reveal"> — скрытый блок (display:none) — считаем норма.
     * Видимый блок без display:none — авария.
     */
    private fun detectAlarm(html: String): Boolean {
        val rex = Pattern.compile("""<div\s+class="alarm reveal"([^>]*)>""")
        val m = rex.matcher(html)
        while (m.find()) {
            val attrs = m.group(1) ?: ""
            if (!attrs.contains("display:none")) return true
        }
        return false
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Вспомогательные функции
    // ─────────────────────────────────────────────────────────────────────────

    /** Возвращает первое число из строки (с точкой/запятой), если оно в диапазоне 1..100 */
    private fun validTemp(s: String?): String? {
        if (s == null) return null
        // нет числа → null, <1 или >100 → null
        val matcher = Pattern.compile("-?\\d+(?:[.,]\\d+)?").matcher(s)
        if (!matcher.find()) return null
        val num = matcher.group()?.replace(',', '.') ?: return null
        val value = num.toDoubleOrNull() ?: return null
        return if (value < 1.0 || value > 100.0) null else num
    }


    /** Максимальный timestamp из new Date(мс) в графических данных */
    private val DATE_PATTERN = Pattern.compile("new Date\\((\\d{10,})\\)")

    /**
     * DATE_PATTERN needs at least ten digits, so shorter numbers inside Date calls are skipped.
     * Returns the largest value across the whole page, or 0 when none parse. Digit runs too long
     * for Long are skipped by toLongOrNull.
     */
    private fun extractLastDataMs(html: String): Long {
        val matcher = DATE_PATTERN.matcher(html)
        var maxMs = 0L
        while (matcher.find()) {
            val ms = matcher.group(1)?.toLongOrNull() ?: continue
            if (ms > maxMs) maxMs = ms
        }
        return maxMs.takeIf { it > 0 } ?: 0L
    }

    /**
     * "1д 13ч 8мин назад" → вычитает это время от "сейчас" = время данных
     * Используется, если в HTML нет new Date().
     */
    private fun extractAgoMs(html: String): Long {
        // Ищем паттерн целиком по форме: <число><ед> <число><ед> ... назад
        // Делаем non-greedy, ограниченную длину, чтобы не съесть лишнее
        val rex = Pattern.compile("([0-9дчмсcинДЧМС\\s]{1,40}?)\\s*назад")
        // Only the first match is used; up to 40 characters of digits, whitespace and the unit
        // letters in either case, plus Latin c, may come before "назад".
        val m = rex.matcher(html)
        if (!m.find()) return 0L
        val ago = m.group(1) ?: return 0L

        // Each unit takes the first number directly followed by that letter, so "8мин" counts as 8
        // minutes through its leading "м". The unit patterns are case-sensitive, so uppercase
        // letters allowed by the outer pattern add nothing.
        fun extractUnit(u: String): Long {
            val mu = Pattern.compile("(\\d+)\\s*$u").matcher(ago)
            return if (mu.find()) mu.group(1)?.toLongOrNull() ?: 0L else 0L
        }

        // For "1д 13ч 8мин" the total is 86400 + 46800 + 480 = 133680 seconds, and the result is
        // now minus 133,680,000 ms.
        val totalSec = extractUnit("д") * 86400L +
                       extractUnit("ч") * 3600L +
                       extractUnit("м") * 60L +
                       extractUnit("[сc]")

        // Text with no recognised unit adds up to 0 seconds and returns 0, the same value used for
        // no timestamp.
        if (totalSec <= 0) return 0L
        return System.currentTimeMillis() - totalSec * 1000L
    }

}
