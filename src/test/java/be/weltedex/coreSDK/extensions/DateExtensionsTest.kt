package be.weltedex.coreSDK.extensions

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateExtensionsTest {
    @Test
    fun convertsTheServerDateTime() {
        val server = "2026-12-24 18:30:00"
        assertEquals("18:30", textFormatRequest(server, "HH:mm"))
        assertEquals("24/12/2026", server.textFormatDisplay())
        assertEquals(LocalDate.of(2026, 12, 24), server.toDate())
        assertEquals(server.toDate()!!.toMillisecond() + (18 * 60 + 30) * 60_000L, server.toMillisecond())
        assertNull("24/12/2026".toDate())
    }
}
