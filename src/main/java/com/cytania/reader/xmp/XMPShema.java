package com.cytania.reader.xmp;

/**
 * An XMP schema: its namespace and prefix, and the properties named in it.
 */
public class XMPShema {
    private final String namespace;
    private final String prefix;

    protected XMPShema(String namespace, String prefix) {
        this.namespace = namespace;
        this.prefix = prefix;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns a new object on each call, so keep the result rather than asking again for the same
     * name.
     */
    protected Property property(String name) {
        return new Property(this, name);
    }

    /**
     * A property of a schema, by its local name.
     */
    public static class Property {
        private final XMPShema shema;
        private final String name;

        Property(XMPShema shema, String name) {
            this.shema = shema;
            this.name = name;
        }

        public XMPShema getShema() {
            return shema;
        }

        public String getName() {
            return name;
        }
    }
}
