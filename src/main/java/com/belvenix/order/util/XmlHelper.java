/*
 * Converts between JAXB-annotated objects and XML strings. One JAXBContext per class is built on
 * first use and kept in a shared map, because a context may be shared across threads and is costly
 * to create. Marshallers and unmarshallers may not be shared, so each call makes its own.
 */
package com.belvenix.order.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * JAXB 报文转换：对象转 XML 字符串、XML 字符串转对象(UTF-8)
 */
public final class XmlHelper {

    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private XmlHelper() {
    }

    private static JAXBContext context(Class<?> clazz) throws JAXBException {
        JAXBContext context = CONTEXTS.get(clazz);
        if (context == null) {
            context = JAXBContext.newInstance(clazz);
            CONTEXTS.put(clazz, context);
        }
        return context;
    }

    /**
     * 对象转 XML 报文，对象的类须带 @XmlRootElement
     */
    public static String toXml(Object obj) throws JAXBException {
        // A null object gives null back rather than an exception.
        if (obj == null) {
            return null;
        }
        Marshaller marshaller = context(obj.getClass()).createMarshaller();
        // When writing to a StringWriter, this only names UTF-8 in the XML declaration; the result
        // is still a Java String.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
        StringWriter writer = new StringWriter();
        marshaller.marshal(obj, writer);
        return writer.toString();
    }

    /**
     * XML 报文转对象，报文为空时返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T toObj(Class<T> clazz, String xml) throws JAXBException {
        // Whitespace-only text counts as empty.
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        Unmarshaller unmarshaller = context(clazz).createUnmarshaller();
        // Trimming matters because an XML declaration must be the very first characters. The cast
        // is unchecked, so a root of another type fails with ClassCastException only where the
        // caller assigns the result.
        return (T) unmarshaller.unmarshal(new StringReader(xml.trim()));
    }
}
