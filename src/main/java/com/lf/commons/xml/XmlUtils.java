/*
 * Provides static helpers for XML text and JDOM trees. They turn arbitrary strings into legal
 * element names and legal character data, and check text against the XML character ranges. They
 * also serialize messages, documents and elements to bytes or strings, read a declared encoding
 * from raw input, walk element trees and run single XPath queries. toXmlName relies on
 * isXmlNameStartChar and isXmlNameChar, and isXmlNameChar first asks isXmlNameStartChar and then
 * accepts extra chars. The I/O, parsing and XPath methods catch exceptions inside their try blocks
 * and report failure as null or false; no state is shared between calls.
 */
package com.lf.commons.xml;

import com.lf.commons.util.StringUtils2;
import com.lf.commons.message2.XmlMessage;

import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.xpath.XPath;

/**
 * <p>
 * Contains useful functions for XML processing.</p>
 *
 * <p>
 *  Elements name restriction:</p>
 *
 *  [4] NameChar ::= Letter | Digit | '.' | '-' | '_' | ':' | CombiningChar | Extender<br/>
 *  [5] Name ::= (Letter | '_' | ':') (NameChar)*<br/>
 *  [6] Names ::= Name (#x20 Name)*

 * <p>
 * Elements value must only contain the following Unicode characters. The other are prohibited.</p>
 *
 * <p>
 *  [2] Char ::= #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
 *         any Unicode character, excluding the surrogate blocks, FFFE, and FFFF.</p>
 *
 */
public final class XmlUtils {

    /**
     * Declared as throwing InstantiationException so that outside design time any attempt to
     * create an instance fails, leaving the class usable only through its static methods.
     */
    public XmlUtils()
        throws InstantiationException {
        // Beans.isDesignTime() is a JVM-wide flag that is false in a normal run, so ordinary code
        // always reaches the throw.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * <p>
     * Converts the specified string into a valid XML element name.</p>
     *
     * <p>
     *  All invalid XML chars will be replaced by an underscore.</p>
     *
     */
    public static String toXmlName(String nameToConvert) {

        // Receives the converted name; the initial capacity is only a sizing hint and the builder
        // grows as needed.
        StringBuilder buffer = new StringBuilder(10);
        // True when the last thing appended was a replacement underscore, so that a run of invalid
        // chars collapses into one underscore.
        boolean lastCharWasSpecialChar = false;

        // starts with a char that is not valid in XML
        if (nameToConvert.charAt(0) != '_'
                && nameToConvert.charAt(0) != ':'
                && !XmlUtils.isXmlNameStartChar(nameToConvert.charAt(0))) {

            // Example: "1abc" gets a leading underscore, and the loop below still copies the '1'
            // because digits are name chars, giving "_1abc". For an invalid first char such as
            // '<', the flag set here stops the loop adding a second underscore, so "<ab" becomes
            // "_ab".
            buffer.append('_');
            lastCharWasSpecialChar = true;

        // starts with xml
        } else if (nameToConvert.length() >= 3) {
            if (nameToConvert.substring(0, 3).equalsIgnoreCase("xml")) {
                buffer.append('_');
                lastCharWasSpecialChar = true;
            }
        }

        // Walks every char, including index 0, which the prefix checks above only inspected.
        // nameToConvert must be non-null and non-empty, because charAt(0) is read before this
        // point.
        for (int i = 0; i < nameToConvert.length(); ++i) {
            if (XmlUtils.isXmlNameChar(nameToConvert.charAt(i))) {
                buffer.append(nameToConvert.charAt(i));
                lastCharWasSpecialChar = false;
            } else {
                // to avoid having multiple _ in a row
                if (!lastCharWasSpecialChar) {
                    // the name can't end with a _
                    if (i < nameToConvert.length() - 1) {
                        // An invalid char at the last index is dropped instead of replaced. For
                        // example "a b!" gives "a_b": the space becomes '_' and the trailing '!'
                        // disappears.
                        buffer.append('_');
                        lastCharWasSpecialChar = true;
                    }
                }
            }
        }

        // Underscores that come from the input itself are copied as name chars and clear the flag,
        // so they are not merged with replacement underscores.
        return buffer.toString();
    }

    /**
     * <p>
     * Returns the specified string with &lt;, &gt;, &amp;, ' and " escaped as entities.</p>
     *
     * <p>
     *  Every char that is not allowed in XML text (control chars below %x20 other than tab, line feed and
     *  carriage return, the surrogate chars %xD800 to %xDFFF and the chars %xFFFE and %xFFFF) is replaced
     *  by the specified string, or dropped if it is null.</p>
     *
     */
    public static String escapeXmlText(String textToEscape, String escapeWith) {

        // Null and empty input are returned as they are, without building a new string.
        if (textToEscape == null) {
            return textToEscape;
        }

        if (textToEscape.isEmpty()) {
            return textToEscape;
        }

        // Each input char maps to zero, one or several output chars, so the result length can
        // differ from the input length.
        StringBuilder buffer = new StringBuilder(10);
        // Works on UTF-16 chars, not code points. A character above 0xFFFF is stored as two
        // surrogate chars, and each half fails the range test below on its own, so it yields
        // escapeWith twice or nothing.
        char[] possibleChars = textToEscape.toCharArray();
        for (char c : possibleChars) {
            // The tested ranges accept tab, line feed, carriage return and the allowed BMP ranges,
            // and exclude the lower control chars, the surrogates and 0xFFFE/0xFFFF.
            if (c == '\t'
                    || c == '\n'
                    || c == '\r'
                    || ((c >= 0x20) && (c <= 0xD7FF))
                    || ((c >= 0xE000) && (c <= 0xFFFD))) {

                // Only chars that pass the range check reach the entity mapping. Example: "a<b"
                // gives "a&lt;b".
                if (c == '<') {
                    buffer.append("&lt;");
                } else if (c == '>') {
                    buffer.append("&gt;");
                } else if (c == '&') {
                    buffer.append("&amp;");
                } else if (c == '\'') {
                    buffer.append("&apos;");
                } else if (c == '"') {
                    buffer.append("&quot;");
                } else {
                    buffer.append(c);
                }
            } else if (escapeWith != null) {
                buffer.append(escapeWith);
            }
        }

        return buffer.toString();
    }

    /**
    * <p>
    * Returns true if all the specified chars are valid in an XML
    * element value.</p>
    *
    */
    public static boolean isValidXmlText(String textToValidate, boolean allowHtml) {
        // textToValidate must not be null, since toCharArray is called on it directly. An empty
        // string has no chars to reject and yields true.
        char[] possibleChars = textToValidate.toCharArray();
        for (char c : possibleChars) {

            // Uses the same character ranges as escapeXmlText, so text accepted here with
            // allowHtml false passes through escapeXmlText unchanged.
            if (c == '\t'
                    || c == '\n'
                    || c == '\r'
                    || ((c >= 0x20) && (c <= 0xD7FF))
                    || ((c >= 0xE000) && (c <= 0xFFFD))) {

                // When allowHtml is true, the five markup chars are accepted, and only chars
                // outside the legal ranges make the result false.
                if (!allowHtml) {
                    // If HTML is not allowed
                    if (c == '<'
                            || c == '>'
                            || c == '&'
                            || c == '\''
                            || c == '"') {
                        return false;
                    }
                }
            } else {
                // The first illegal char ends the scan, so the remaining chars are not inspected.
                return false;
            }
        }

        return true;
    }

    /**
    * <p>
    * Returns true if the specified char is a valid Xml name start char.</p>
    *
    */
    public static boolean isXmlNameStartChar(char ch) {
        // A single boolean expression over fixed inclusive ranges and single values. '_' and ':'
        // are not part of it, which is why toXmlName tests them separately and isXmlNameChar adds
        // them explicitly.
        return ((ch >= 0x41 && ch <= 0x5A)
            || (ch >= 0x61 && ch <= 0x7A)
            || (ch >= 0xC0 && ch <= 0xD6)
            || (ch >= 0xD8 && ch <= 0xF6)
            || (ch >= 0xF8 && ch <= 0xFF)
            || (ch >= 0x100 && ch <= 0x131)
            || (ch >= 0x134 && ch <= 0x13E)
            || (ch >= 0x141 && ch <= 0x148)
            || (ch >= 0x14A && ch <= 0x17E)
            || (ch >= 0x180 && ch <= 0x1C3)
            || (ch >= 0x1CD && ch <= 0x1F0)
            || (ch >= 0x1F4 && ch <= 0x1F5)
            || (ch >= 0x1FA && ch <= 0x217)
            || (ch >= 0x250 && ch <= 0x2A8)
            || (ch >= 0x2BB && ch <= 0x2C1)
            || (ch == 0x386)
            || (ch >= 0x388 && ch <= 0x38A)
            || (ch == 0x38C)
            || (ch >= 0x38E && ch <= 0x3A1)
            || (ch >= 0x3A3 && ch <= 0x3CE)
            || (ch >= 0x3D0 && ch <= 0x3D6)
            || (ch == 0x3DA)
            || (ch == 0x3DC)
            || (ch == 0x3DE)
            || (ch == 0x3E0)
            || (ch >= 0x3E2 && ch <= 0x3F3)
            || (ch >= 0x401 && ch <= 0x40C)
            || (ch >= 0x40E && ch <= 0x44F)
            || (ch >= 0x451 && ch <= 0x45C)
            || (ch >= 0x45E && ch <= 0x481)
            || (ch >= 0x490 && ch <= 0x4C4)
            || (ch >= 0x4C7 && ch <= 0x4C8)
            || (ch >= 0x4CB && ch <= 0x4CC)
            || (ch >= 0x4D0 && ch <= 0x4EB)
            || (ch >= 0x4EE && ch <= 0x4F5)
            || (ch >= 0x4F8 && ch <= 0x4F9)
            || (ch >= 0x531 && ch <= 0x556)
            || (ch == 0x559)
            || (ch >= 0x561 && ch <= 0x586)
            || (ch >= 0x5D0 && ch <= 0x5EA)
            || (ch >= 0x5F0 && ch <= 0x5F2)
            || (ch >= 0x621 && ch <= 0x63A)
            || (ch >= 0x641 && ch <= 0x64A)
            || (ch >= 0x671 && ch <= 0x6B7)
            || (ch >= 0x6BA && ch <= 0x6BE)
            || (ch >= 0x6C0 && ch <= 0x6CE)
            || (ch >= 0x6D0 && ch <= 0x6D3)
            || (ch == 0x6D5)
            || (ch >= 0x6E5 && ch <= 0x6E6)
            || (ch >= 0x905 && ch <= 0x939)
            || (ch == 0x93D)
            || (ch >= 0x958 && ch <= 0x961)
            || (ch >= 0x985 && ch <= 0x98C)
            || (ch >= 0x98F && ch <= 0x990)
            || (ch >= 0x993 && ch <= 0x9A8)
            || (ch >= 0x9AA && ch <= 0x9B0)
            || (ch == 0x9B2)
            || (ch >= 0x9B6 && ch <= 0x9B9)
            || (ch >= 0x9DC && ch <= 0x9DD)
            || (ch >= 0x9DF && ch <= 0x9E1)
            || (ch >= 0x9F0 && ch <= 0x9F1)
            || (ch >= 0xA05 && ch <= 0xA0A)
            || (ch >= 0xA0F && ch <= 0xA10)
            || (ch >= 0xA13 && ch <= 0xA28)
            || (ch >= 0xA2A && ch <= 0xA30)
            || (ch >= 0xA32 && ch <= 0xA33)
            || (ch >= 0xA35 && ch <= 0xA36)
            || (ch >= 0xA38 && ch <= 0xA39)
            || (ch >= 0xA59 && ch <= 0xA5C)
            || (ch == 0xA5E)
            || (ch >= 0xA72 && ch <= 0xA74)
            || (ch >= 0xA85 && ch <= 0xA8B)
            || (ch == 0xA8D)
            || (ch >= 0xA8F && ch <= 0xA91)
            || (ch >= 0xA93 && ch <= 0xAA8)
            || (ch >= 0xAAA && ch <= 0xAB0)
            || (ch >= 0xAB2 && ch <= 0xAB3)
            || (ch >= 0xAB5 && ch <= 0xAB9)
            || (ch == 0xABD)
            || (ch == 0xAE0)
            || (ch >= 0xB05 && ch <= 0xB0C)
            || (ch >= 0xB0F && ch <= 0xB10)
            || (ch >= 0xB13 && ch <= 0xB28)
            || (ch >= 0xB2A && ch <= 0xB30)
            || (ch >= 0xB32 && ch <= 0xB33)
            || (ch >= 0xB36 && ch <= 0xB39)
            || (ch == 0xB3D)
            || (ch >= 0xB5C && ch <= 0xB5D)
            || (ch >= 0xB5F && ch <= 0xB61)
            || (ch >= 0xB85 && ch <= 0xB8A)
            || (ch >= 0xB8E && ch <= 0xB90)
            || (ch >= 0xB92 && ch <= 0xB95)
            || (ch >= 0xB99 && ch <= 0xB9A)
            || (ch == 0xB9C)
            || (ch >= 0xB9E && ch <= 0xB9F)
            || (ch >= 0xBA3 && ch <= 0xBA4)
            || (ch >= 0xBA8 && ch <= 0xBAA)
            || (ch >= 0xBAE && ch <= 0xBB5)
            || (ch >= 0xBB7 && ch <= 0xBB9)
            || (ch >= 0xC05 && ch <= 0xC0C)
            || (ch >= 0xC0E && ch <= 0xC10)
            || (ch >= 0xC12 && ch <= 0xC28)
            || (ch >= 0xC2A && ch <= 0xC33)
            || (ch >= 0xC35 && ch <= 0xC39)
            || (ch >= 0xC60 && ch <= 0xC61)
            || (ch >= 0xC85 && ch <= 0xC8C)
            || (ch >= 0xC8E && ch <= 0xC90)
            || (ch >= 0xC92 && ch <= 0xCA8)
            || (ch >= 0xCAA && ch <= 0xCB3)
            || (ch >= 0xCB5 && ch <= 0xCB9)
            || (ch == 0xCDE)
            || (ch >= 0xCE0 && ch <= 0xCE1)
            || (ch >= 0xD05 && ch <= 0xD0C)
            || (ch >= 0xD0E && ch <= 0xD10)
            || (ch >= 0xD12 && ch <= 0xD28)
            || (ch >= 0xD2A && ch <= 0xD39)
            || (ch >= 0xD60 && ch <= 0xD61)
            || (ch >= 0xE01 && ch <= 0xE2E)
            || (ch == 0xE30)
            || (ch >= 0xE32 && ch <= 0xE33)
            || (ch >= 0xE40 && ch <= 0xE45)
            || (ch >= 0xE81 && ch <= 0xE82)
            || (ch == 0xE84)
            || (ch >= 0xE87 && ch <= 0xE88)
            || (ch == 0xE8A)
            || (ch == 0xE8D)
            || (ch >= 0xE94 && ch <= 0xE97)
            || (ch >= 0xE99 && ch <= 0xE9F)
            || (ch >= 0xEA1 && ch <= 0xEA3)
            || (ch == 0xEA5)
            || (ch == 0xEA7)
            || (ch >= 0xEAA && ch <= 0xEAB)
            || (ch >= 0xEAD && ch <= 0xEAE)
            || (ch == 0xEB0)
            || (ch >= 0xEB2 && ch <= 0xEB3)
            || (ch == 0xEBD)
            || (ch >= 0xEC0 && ch <= 0xEC4)
            || (ch >= 0xF40 && ch <= 0xF47)
            || (ch >= 0xF49 && ch <= 0xF69)
            || (ch >= 0x10A0 && ch <= 0x10C5)
            || (ch >= 0x10D0 && ch <= 0x10F6)
            || (ch == 0x1100)
            || (ch >= 0x1102 && ch <= 0x1103)
            || (ch >= 0x1105 && ch <= 0x1107)
            || (ch == 0x1109)
            || (ch >= 0x110B && ch <= 0x110C)
            || (ch >= 0x110E && ch <= 0x1112)
            || (ch == 0x113C)
            || (ch == 0x113E)
            || (ch == 0x1140)
            || (ch == 0x114C)
            || (ch == 0x114E)
            || (ch == 0x1150)
            || (ch >= 0x1154 && ch <= 0x1155)
            || (ch == 0x1159)
            || (ch >= 0x115F && ch <= 0x1161)
            || (ch == 0x1163)
            || (ch == 0x1165)
            || (ch == 0x1167)
            || (ch == 0x1169)
            || (ch >= 0x116D && ch <= 0x116E)
            || (ch >= 0x1172 && ch <= 0x1173)
            || (ch == 0x1175)
            || (ch == 0x119E)
            || (ch == 0x11A8)
            || (ch == 0x11AB)
            || (ch >= 0x11AE && ch <= 0x11AF)
            || (ch >= 0x11B7 && ch <= 0x11B8)
            || (ch == 0x11BA)
            || (ch >= 0x11BC && ch <= 0x11C2)
            || (ch == 0x11EB)
            || (ch == 0x11F0)
            || (ch == 0x11F9)
            || (ch >= 0x1E00 && ch <= 0x1E9B)
            || (ch >= 0x1EA0 && ch <= 0x1EF9)
            || (ch >= 0x1F00 && ch <= 0x1F15)
            || (ch >= 0x1F18 && ch <= 0x1F1D)
            || (ch >= 0x1F20 && ch <= 0x1F45)
            || (ch >= 0x1F48 && ch <= 0x1F4D)
            || (ch >= 0x1F50 && ch <= 0x1F57)
            || (ch == 0x1F59)
            || (ch == 0x1F5B)
            || (ch == 0x1F5D)
            || (ch >= 0x1F5F && ch <= 0x1F7D)
            || (ch >= 0x1F80 && ch <= 0x1FB4)
            || (ch >= 0x1FB6 && ch <= 0x1FBC)
            || (ch == 0x1FBE)
            || (ch >= 0x1FC2 && ch <= 0x1FC4)
            || (ch >= 0x1FC6 && ch <= 0x1FCC)
            || (ch >= 0x1FD0 && ch <= 0x1FD3)
            || (ch >= 0x1FD6 && ch <= 0x1FDB)
            || (ch >= 0x1FE0 && ch <= 0x1FEC)
            || (ch >= 0x1FF2 && ch <= 0x1FF4)
            || (ch >= 0x1FF6 && ch <= 0x1FFC)
            || (ch == 0x2126)
            || (ch >= 0x212A && ch <= 0x212B)
            || (ch == 0x212E)
            || (ch >= 0x2180 && ch <= 0x2182)
            || (ch >= 0x3041 && ch <= 0x3094)
            || (ch >= 0x30A1 && ch <= 0x30FA)
            || (ch >= 0x3105 && ch <= 0x312C)
            || (ch >= 0xAC00 && ch <= 0xD7A3)
            || (ch == 0x3007)
            || (ch >= 0x4E00 && ch <= 0x9FA5)
            || (ch >= 0x3021 && ch <= 0x3029));
    }

    /**
    * <p>
    * Returns true if the specified char is a valid Xml name char.</p>
    *
    */
    public static boolean isXmlNameChar(char ch) {
        // Every legal start char is also a legal name char, so the start-char table is reused
        // instead of repeated.
        if (isXmlNameStartChar(ch)) {
            return true;
        }

        // Adds the chars allowed inside a name but not at its start. These include ASCII digits,
        // '.', '-', '_', ':' and further fixed ranges; like the start-char test, it works on
        // single UTF-16 chars only.
        return ((ch >= 0x30 && ch <= 0x39)
            || (ch >= 0x660 && ch <= 0x669)
            || (ch >= 0x6F0 && ch <= 0x6F9)
            || (ch >= 0x966 && ch <= 0x96F)
            || (ch >= 0x9E6 && ch <= 0x9EF)
            || (ch >= 0xA66 && ch <= 0xA6F)
            || (ch >= 0xAE6 && ch <= 0xAEF)
            || (ch >= 0xB66 && ch <= 0xB6F)
            || (ch >= 0xBE7 && ch <= 0xBEF)
            || (ch >= 0xC66 && ch <= 0xC6F)
            || (ch >= 0xCE6 && ch <= 0xCEF)
            || (ch >= 0xD66 && ch <= 0xD6F)
            || (ch >= 0xE50 && ch <= 0xE59)
            || (ch >= 0xED0 && ch <= 0xED9)
            || (ch >= 0xF20 && ch <= 0xF29)
            || ch == '.'
            || ch == '-'
            || ch == '_'
            || ch == ':'
            || (ch >= 0x300 && ch <= 0x345)
            || (ch >= 0x360 && ch <= 0x361)
            || (ch >= 0x483 && ch <= 0x486)
            || (ch >= 0x591 && ch <= 0x5A1)
            || (ch >= 0x5A3 && ch <= 0x5B9)
            || (ch >= 0x5BB && ch <= 0x5BD)
            || (ch == 0x5BF)
            || (ch >= 0x5C1 && ch <= 0x5C2)
            || (ch == 0x5C4)
            || (ch >= 0x64B && ch <= 0x652)
            || (ch == 0x670)
            || (ch >= 0x6D6 && ch <= 0x6DC)
            || (ch >= 0x6DD && ch <= 0x6DF)
            || (ch >= 0x6E0 && ch <= 0x6E4)
            || (ch >= 0x6E7 && ch <= 0x6E8)
            || (ch >= 0x6EA && ch <= 0x6ED)
            || (ch >= 0x901 && ch <= 0x903)
            || (ch == 0x93C)
            || (ch >= 0x93E && ch <= 0x94C)
            || (ch == 0x94D)
            || (ch >= 0x951 && ch <= 0x954)
            || (ch >= 0x962 && ch <= 0x963)
            || (ch >= 0x981 && ch <= 0x983)
            || (ch == 0x9BC)
            || (ch == 0x9BE)
            || (ch == 0x9BF)
            || (ch >= 0x9C0 && ch <= 0x9C4)
            || (ch >= 0x9C7 && ch <= 0x9C8)
            || (ch >= 0x9CB && ch <= 0x9CD)
            || (ch == 0x9D7)
            || (ch >= 0x9E2 && ch <= 0x9E3)
            || (ch == 0xA02)
            || (ch == 0xA3C)
            || (ch == 0xA3E)
            || (ch == 0xA3F)
            || (ch >= 0xA40 && ch <= 0xA42)
            || (ch >= 0xA47 && ch <= 0xA48)
            || (ch >= 0xA4B && ch <= 0xA4D)
            || (ch >= 0xA70 && ch <= 0xA71)
            || (ch >= 0xA81 && ch <= 0xA83)
            || (ch == 0xABC)
            || (ch >= 0xABE && ch <= 0xAC5)
            || (ch >= 0xAC7 && ch <= 0xAC9)
            || (ch >= 0xACB && ch <= 0xACD)
            || (ch >= 0xB01 && ch <= 0xB03)
            || (ch == 0xB3C)
            || (ch >= 0xB3E && ch <= 0xB43)
            || (ch >= 0xB47 && ch <= 0xB48)
            || (ch >= 0xB4B && ch <= 0xB4D)
            || (ch >= 0xB56 && ch <= 0xB57)
            || (ch >= 0xB82 && ch <= 0xB83)
            || (ch >= 0xBBE && ch <= 0xBC2)
            || (ch >= 0xBC6 && ch <= 0xBC8)
            || (ch >= 0xBCA && ch <= 0xBCD)
            || (ch == 0xBD7)
            || (ch >= 0xC01 && ch <= 0xC03)
            || (ch >= 0xC3E && ch <= 0xC44)
            || (ch >= 0xC46 && ch <= 0xC48)
            || (ch >= 0xC4A && ch <= 0xC4D)
            || (ch >= 0xC55 && ch <= 0xC56)
            || (ch >= 0xC82 && ch <= 0xC83)
            || (ch >= 0xCBE && ch <= 0xCC4)
            || (ch >= 0xCC6 && ch <= 0xCC8)
            || (ch >= 0xCCA && ch <= 0xCCD)
            || (ch >= 0xCD5 && ch <= 0xCD6)
            || (ch >= 0xD02 && ch <= 0xD03)
            || (ch >= 0xD3E && ch <= 0xD43)
            || (ch >= 0xD46 && ch <= 0xD48)
            || (ch >= 0xD4A && ch <= 0xD4D)
            || (ch == 0xD57)
            || (ch == 0xE31)
            || (ch >= 0xE34 && ch <= 0xE3A)
            || (ch >= 0xE47 && ch <= 0xE4E)
            || (ch == 0xEB1)
            || (ch >= 0xEB4 && ch <= 0xEB9)
            || (ch >= 0xEBB && ch <= 0xEBC)
            || (ch >= 0xEC8 && ch <= 0xECD)
            || (ch >= 0xF18 && ch <= 0xF19)
            || (ch == 0xF35)
            || (ch == 0xF37)
            || (ch == 0xF39)
            || (ch == 0xF3E)
            || (ch == 0xF3F)
            || (ch >= 0xF71 && ch <= 0xF84)
            || (ch >= 0xF86 && ch <= 0xF8B)
            || (ch >= 0xF90 && ch <= 0xF95)
            || (ch == 0xF97)
            || (ch >= 0xF99 && ch <= 0xFAD)
            || (ch >= 0xFB1 && ch <= 0xFB7)
            || (ch == 0xFB9)
            || (ch >= 0x20D0 && ch <= 0x20DC)
            || (ch == 0x20E1)
            || (ch >= 0x302A && ch <= 0x302F)
            || (ch == 0x3099)
            || (ch == 0x309A)
            || ch == 0xB7
            || ch == 0x2D0
            || ch == 0x2D1
            || ch == 0x387
            || ch == 0x640
            || ch == 0xE46
            || ch == 0xEC6
            || ch == 0x3005
            || (ch >= 0x3031 && ch <= 0x3035)
            || (ch >= 0x309D && ch <= 0x309E)
            || (ch >= 0x30FC && ch <= 0x30FE));
    }

    //##################################################################################################################
    //# to message
    //##################################################################################################################

    /**
     * Write the document in a byte array.
     */
    public static byte[] writeToBytes(XmlMessage xmlMessage, String encoding) {
        // The message writes itself into an in-memory buffer through its own write method, using
        // the requested encoding.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            xmlMessage.write(baos, encoding);
            baos.flush();
            // Closing a ByteArrayOutputStream has no effect on its content, so toByteArray still
            // returns everything written.
            baos.close();
            return baos.toByteArray();

        } catch (Exception e) {
            // Any failure from the message's write call surfaces to the caller only as null, with
            // the cause discarded.
            return null;
        }
    }

    //##################################################################################################################
    //# to string
    //##################################################################################################################

    /**
     * Returns the XML document text with the specified encoding.
     */
    public static String documentToText(
        Document documentToParse,
        String encoding,
        Format format) {
        // Pure delegation; both names give identical results, including the same defaults and null
        // on failure.
        return XmlUtils.documentToString(documentToParse, encoding, format);
    }

    /**
     * Returns the XML document text with the specified encoding, UTF-8 if none is given.
     */
    public static String documentToString(
        Document documentToParse,
        String encoding,
        Format format) {

        // A null document gives null without touching format or encoding.
        if (documentToParse == null) {
            return null;
        }

        try {
            if (format == null) {
                // Without a format, pretty printing is used.
                format = Format.getPrettyFormat();
            }

            if (encoding == null) {
                encoding = "UTF-8";
            }

            // This mutates the Format object passed in, so a caller reusing one Format across
            // calls sees its encoding replaced by the last one used here.
            format.setEncoding(encoding);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The outputter writes bytes in the format's encoding, and the same name is used to
            // decode them below, so the text round-trips. An unknown encoding name makes toString
            // throw, and null is returned.
            new NoEscapeXmlOutputter(format).output(documentToParse, output);

            output.flush();
            output.close();
            return output.toString(encoding);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the XML element text with the specified encoding.
     */
    public static String elementToText(
        Element elementToOutput,
        String encoding,
        Format format) {
        // Pure delegation to elementToString, with the same defaults and failure behaviour.
        return XmlUtils.elementToString(elementToOutput, encoding, format);
    }

    /**
     * Returns the XML element text with the specified encoding, UTF-8 if none is given.
     */
    public static String elementToString(
        Element elementToOutput,
        String encoding,
        Format format) {

        // A null element gives null, and no other argument is examined.
        if (elementToOutput == null) {
            return null;
        }

        try {
            if (format == null) {
                format = Format.getPrettyFormat();
            }

            if (encoding == null) {
                encoding = "UTF-8";
            }

            // As in documentToString, the caller's Format is changed in place when one is
            // supplied.
            format.setEncoding(encoding);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Only the element and its content are written; the output is decoded below with the
            // same encoding that produced the bytes.
            new NoEscapeXmlOutputter(format).output(elementToOutput, output);

            output.flush();
            output.close();
            return output.toString(encoding);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Indicates if the specified XML document contains the start of the specified element name.
     */
    public static boolean containsStartTag(String documentText, String elementName) {
        try {
            // The element name is joined unchanged into the pattern "(<name)" handed to
            // StringUtils2.findFirstMatch. A non-null match counts as found.
            if (StringUtils2.findFirstMatch(documentText, "(<" + elementName + ")") != null) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any exception from the matcher, for example on a null argument, reads as "not
            // found".
            return false;
        }
    }

    //##################################################################################################################
    //# encoding
    //##################################################################################################################

    /**
     *  Scans the first 1024 bytes of the stream into a String and looks for the encoding= clause.
     */
    public static String detectXmlEncoding(InputStream inputStream) {
        // A null stream is rejected before the try block, so this is the one case that throws
        // instead of returning null.
        if (inputStream == null) {
            throw new NullPointerException();
        }

        try {
            final int length = 1024;
            // The stream must support mark/reset, for example a BufferedInputStream. reset() puts
            // the bytes back for the later real parse; on a stream without mark support, reset
            // throws and null is returned after bytes were already consumed.
            inputStream.mark(length);
            byte[] data = new byte[length];
            // A single read may return fewer than 1024 bytes, and only the bytes actually read are
            // decoded. On an empty stream read returns -1, the String constructor throws, and null
            // is returned.
            int bytesRead = inputStream.read(data, 0, data.length);
            inputStream.reset();
            // ISO-8859-1 maps every byte to exactly one char, so the ASCII text of the declaration
            // is readable whatever the real encoding of the document.
            String enc = new String(data, 0, bytesRead, StandardCharsets.ISO_8859_1.toString());
            return XmlUtils.parseEncodingName(enc);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Extracts the encoding from the xml declaration statement if there's already one.
     */
    public static String parseEncodingName(String documentText) {

        // Null input throws immediately instead of being treated as "no encoding".
        if (documentText == null) {
            throw new NullPointerException();
        }

        try {
            // Finds the first encoding='…' or encoding="…" clause. The pattern allows no
            // whitespace around '=', so encoding = "x" is not found.
            String encName = StringUtils2.findFirstMatch(documentText, "(encoding=['\"][^'\"]*['\"])");
            String group = "(encoding=['\"])([^'\"]*)(['\"])";
            // Keeps only the value between the quotes. Example: encoding="UTF-8" becomes UTF-8. If
            // the search above yields null, this call throws and null is returned.
            encName = encName.replaceFirst(group, "$2");
            return encName;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prints the document on the system output
     */
    public static void printDocument(Document document) {
        // A null document prints nothing.
        if (document == null) {
            return;
        }

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Uses a fresh pretty format without setting its encoding, so the bytes use the
            // format's default encoding, which JDOM sets to UTF-8, matching the decoding below.
            new NoEscapeXmlOutputter(Format.getPrettyFormat()).output(document, output);

            output.flush();
            output.close();

            // The output ends up on System.out only when serialization succeeded; any failure
            // prints nothing.
            System.out.println(output.toString(StandardCharsets.UTF_8));

        } catch (Exception e) {
            //nothing
        }
    }

    /**
    * Adds the specified element and all its child elements, recursively, to the specified
    * <code>elements</code> vector.
    **/
    public static void collectElements(Element current, Vector elements) {
        // Pre-order, depth-first: an element is added before its children. Example: root with
        // children a (containing b) and c gives [root, a, b, c].
        elements.addElement(current);

        // Only element children are followed; text and other content nodes are never added to the
        // vector.
        List<Element> children = current.getChildren();

        for (Element child : children) {
            collectElements(child, elements);
        }
    }

    /**
    * Returns the full path (from root) of the specified element.
    **/
    public static String getElementPath(Element element) {

        // Builds the path from the element upward, prepending each ancestor's name. Example: b
        // under a under root gives "/root/a/b".
        StringBuilder buffer = new StringBuilder("/" + element.getName());
        Element parent = element.getParentElement();

        // The loop stops at an element with no parent element, normally the root. Names come from
        // getName, so namespace prefixes and sibling positions are not included, and same-named
        // siblings share a path.
        while (parent != null) {
            buffer.insert(0, "/" + parent.getName());
            parent = parent.getParentElement();
        }

        return buffer.toString();
    }

    /**
     * Selects an attribute.
     */
    public static Attribute selectAttribute(Document document, String xpath) {
        try {
            // The expression is compiled on every call. A syntax error throws and ends up as null.
            XPath x = XPath.newInstance(xpath);
            // selectSingleNode returns the first match or null. A match that is not an attribute
            // fails the cast and also yields null.
            return (Attribute) x.selectSingleNode(document);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Selects an attribute value.
     */
    public static String selectAttributeValue(Document document, String xpath) {
        try {
            XPath x = XPath.newInstance(xpath);
            Attribute attribute = (Attribute) x.selectSingleNode(document);
            // A missing match makes getValue throw a NullPointerException, which is caught, so
            // null covers a bad expression, no match and a wrong node type alike.
            return attribute.getValue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Selects an element.
     */
    public static Element selectElement(Document document, String xpath) {
        try {
            XPath x = XPath.newInstance(xpath);
            // A first match that is not an element, such as a text node or attribute, fails the
            // cast and yields null.
            return (Element) x.selectSingleNode(document);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Selects an element value.
     */
    public static String selectElementValue(Document document, String xpath) {
        try {
            XPath x = XPath.newInstance(xpath);
            Element element = (Element) x.selectSingleNode(document);
            // getValue returns the concatenated text of the element and all its descendants, not
            // only its direct text. Example: <a>x<b>y</b></a> gives "xy".
            return element.getValue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
    * Selects nodes.
    */
    public static List selectNodes2(Document document, String xpath) {
        try {
            XPath x = XPath.newInstance(xpath);
            // Returns the raw list of all matches, which may mix node types. A query with no match
            // gives an empty list; null means the expression failed.
            return x.selectNodes(document);
        } catch (Exception e) {
            return null;
        }
    }

}
