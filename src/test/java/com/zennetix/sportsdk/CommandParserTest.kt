/*
 * Checks how CommandParser turns htcmd URLs into Command objects: the command name follows the
 * scheme and its parameters come from the query string, including slash-separated names such as
 * authentication/enableBiometrics.
 */
package com.zennetix.sportsdk

import com.zennetix.sportsdk.CommandParser.Command
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandParserTest {

    @Test
    fun parsesEachCommandsParameters() {
        val download = CommandParser.parse("htcmd:download?url=blob:x&name=a.pdf&mime=application/pdf") as Command.Download
        assertEquals(listOf("blob:x", "a.pdf", "application/pdf"), listOf(download.url, download.name, download.mime))

        val navigate = CommandParser.parse("htcmd:navigate?type=relative&path=/promo") as Command.Navigate
        assertEquals(Command.Navigate.UrlType.Relative, navigate.urlType)
        assertEquals("/promo", navigate.path)

        // The query key is transactionID, read into transactionId.
        val geo = CommandParser.parse("htcmd:geofencingrequest?transactionID=t1&userId=u1") as Command.GeofencingRequest
        assertEquals("t1" to "u1", geo.transactionId to geo.userId)

        val login = CommandParser.parse("htcmd:loginsuccess?userId=7&username=ann") as Command.LoginSuccess
        assertEquals("7" to "ann", login.userId to login.username)

        // The pin parameter of enableBiometrics is read into the password field.
        val credentials = CommandParser.parse("htcmd:authentication/enableBiometrics?username=ann&pin=1234") as Command.EnableBiometrics
        assertEquals("1234", credentials.password)
    }

    @Test
    fun unknownTypesFallBack() {
        // An unknown logout type falls back to the Manual reason, while an unknown navigate type,
        // an unknown name and a portalEvent with an empty event each give UnknownCommand.
        val logout = CommandParser.parse("htcmd:logout?type=whatever") as Command.Logout
        assertEquals(Command.Logout.LogoutReason.Manual, logout.reason)
        assertTrue(CommandParser.parse("htcmd:navigate?type=sideways&path=/x") is Command.UnknownCommand)
        assertTrue(CommandParser.parse("htcmd:somethingElse") is Command.UnknownCommand)
        assertTrue(CommandParser.parse("htcmd:portalEvent?event=") is Command.UnknownCommand)
    }
}
