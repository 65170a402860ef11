package com.elnorix.materialapplication.utils;

import static org.junit.Assert.assertEquals;

import com.elnorix.materialapplication.service.JokeData;
import com.elnorix.materialapplication.service.JokeListData;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

public class MySimpleXmlConverterTest {

    private static Object read(String xml) throws ConversionException {
        return new MySimpleXmlConverter().fromBody(
                new TypedByteArray("text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8)), JokeListData.class);
    }

    @Test
    public void readsBodyThatStartsWithUtf8ByteOrderMark() throws Exception {
        JokeListData jokes = (JokeListData) read("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<data><chiste id=\"7\" categoria=\"3\" chiste=\"¿Qué pasó, señor?\"/></data>");

        JokeData joke = jokes.getJokesList().get(0);
        assertEquals("7", joke.getId());
        assertEquals("¿Qué pasó, señor?", joke.getJoke());
    }

    @Test(expected = ConversionException.class)
    public void bodyThatIsNotTheTypeIsAConversionError() throws Exception {
        read("<html>Not found</html>");
    }
}
