/*
 * Lets XStream store string values in scrambled form. marshal writes the text scrambled by
 * TeamCity's EncryptUtil, unmarshal reverses it on read, and canConvert limits the converter to
 * exactly String. A null object writes no value, and a null read yields null.
 */
package io.nordanix.teamcity.server;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import jetbrains.buildServer.serverSide.crypt.EncryptUtil;

public class TestRailPasswordConverter implements Converter {

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext marshallingContext) {
        if (o == null) return;
        writer.setValue(EncryptUtil.scramble(String.valueOf(o)));
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext unmarshallingContext) {
        String value = reader.getValue();
        return (value != null) ? EncryptUtil.unscramble(value) : null;
    }

    @Override
    public boolean canConvert(Class aClass) {
        return aClass == String.class;
    }

}
