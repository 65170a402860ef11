/*
 * Retrofit converter that parses response bodies into Simple XML annotated classes. Before parsing
 * it strips a leading UTF-8 byte order mark, so the parser sees the XML itself as the first
 * characters. It uses its own Serializer field rather than the parent's: a default Persister, or
 * the one passed to the second constructor.
 */
package com.elnorix.materialapplication.utils;

import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.converter.ConversionException;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

public class MySimpleXmlConverter extends SimpleXmlConverter {
    private Serializer serializer;
    public MySimpleXmlConverter() {
        super();
        serializer = new Persister();
    }

    public MySimpleXmlConverter(Serializer serializer) {
        super();
        this.serializer = serializer;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // The platform default charset is used only when the response has no MIME type; otherwise
        // the charset comes from the MIME type through parseCharset.
        String charset = Charset.defaultCharset().name();
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType());
        }

        InputStreamReader isr = null;
        try {
            // Skip a leading UTF-8 byte order mark
            isr = new InputStreamReader(new BOMInputStream(body.in(),
                    false, ByteOrderMark.UTF_8), charset);
            // The Type is cast to Class, so only plain classes such as CategoryListData work; a
            // failed cast, like any parse error, is caught and rethrown as ConversionException.
            return serializer.read((Class<?>) type, isr);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }
}
