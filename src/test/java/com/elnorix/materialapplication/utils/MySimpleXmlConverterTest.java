/*
 * Feeds XML bodies straight to MySimpleXmlConverter.fromBody, with no server, to check how it
 * decodes them into JokeListData. read wraps the text as a TypedByteArray whose MIME type declares
 * the charset the text was encoded in.
 */
package com.elnorix.materialapplication.utils;

import static org.junit.Assert.assertEquals;

import com.elnorix.materialapplication.service.JokeData;
import com.elnorix.materialapplication.service.JokeListData;

import org.junit.Test;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

public class MySimpleXmlConverterTest {

    private static Object read(Charset charset, String xml) throws ConversionException {
        return new MySimpleXmlConverter().fromBody(new TypedByteArray("text/xml; charset=" + charset.name(),
                xml.getBytes(charset)), JokeListData.class);
    }

    @Test
    public void readsBodyThatStartsWithUtf8ByteOrderMark() throws Exception {
        JokeListData jokes = (JokeListData) read(StandardCharsets.UTF_8, "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<data><chiste id=\"7\" categoria=\"3\" chiste=\"¿Qué pasó, señor?\"/></data>");

        JokeData joke = jokes.getJokesList().get(0);
        assertEquals("7", joke.getId());
        assertEquals("¿Qué pasó, señor?", joke.getJoke());
    }

    @Test
    public void readsBodyInTheCharsetItDeclares() throws Exception {
        // In ISO-8859-1 with no XML declaration, the accented letters are single bytes, which read
        // correctly only if the charset in the MIME type is honored.
        JokeListData jokes = (JokeListData) read(StandardCharsets.ISO_8859_1,
                "<data><chiste id=\"7\" categoria=\"3\" chiste=\"¿Qué pasó, señor?\"/></data>");

        assertEquals("¿Qué pasó, señor?", jokes.getJokesList().get(0).getJoke());
    }

    @Test(expected = ConversionException.class)
    public void bodyThatIsNotTheTypeIsAConversionError() throws Exception {
        // An HTML body has no data element of the expected shape, so conversion must fail with
        // ConversionException instead of returning a list.
        read(StandardCharsets.UTF_8, "<html>Not found</html>");
    }
}
