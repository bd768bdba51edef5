/*
 * Builds a SOAP WSDL document as text for one operation, named after the current service file.
 * buildWsdl appends, in order, the definitions root, a types section with an XML schema, request
 * and response messages, a port type, a document/literal binding and a service whose address is
 * the base URL with ?@soap= added. The schema chooses between a generic name/value item type, when
 * the output columns include *, and a typed item with one element per output column. Every part
 * goes into one shared StringBuffer, so the order of calls is the order of the document.
 */
package CyraLor;

import java.util.Vector;

public class WsdlBuilder {
    /**
     * Takes the file name of the current descriptor's location and cuts it at the first dot, so
     * "orders.rsb" gives "orders"; a leading dot is kept because p must be above 0. Falls back to
     * RSBCall when no context is current or reading the location throws.
     */
    static String getServiceName() {
        if (ContextHolder.current() != null) {
            ServiceDescriptor desc = ContextHolder.current().getDescriptor();
            try {
                String loc = TextUtils.fileName(new BytesSource(desc.getLocation()).asString());
                int p = loc.indexOf('.');
                if (p > 0)
                    loc = loc.substring(0, p);
                return loc;
            } catch (Exception e) {
                return "RSBCall";
            }
        } else
            return "RSBCall";
    }

    public String buildWsdl(OperationSpec opInfo, TableSchema out) {
        String url = getBaseUrl();
        String namespace = "http://www.rssbus.com/ns?RsbOps/v2/anonymous/";
        String operation_name = getServiceName();
        // The request element takes the service name and the response element adds Response, for
        // example orders and ordersResponse; these names reappear in the messages, port type and
        // binding.
        String requestElem = operation_name;
        String responseElem = operation_name + "Response";
        StringBuffer doc = new StringBuffer();

        // definitions
        doc.append("<definitions name='RSSBus' ")
                .append("targetNamespace='").append(namespace).append("' ")
                .append("xmlns:tns='").append(namespace).append("' ")
                .append("xmlns:soap='").append("http://schemas.xmlsoap.org/wsdl/soap/").append("' ")
                .append("xmlns='").append("http://schemas.xmlsoap.org/wsdl/").append("'>\r\n");

        // types
        doc.append("<types>\r\n");
        // The output schema passed here decides, through its * matching, which columns appear in
        // the schema.
        appendSchema(doc, requestElem, responseElem, opInfo.inputColumns, opInfo.outputColumns, out);
        doc.append("</types>\r\n");

        // messages
        appendMessage(doc, "soapReq", "tns:" + requestElem);
        appendMessage(doc, "soapResp", "tns:" + responseElem);

        // portType
        appendPortType(doc, operation_name, "soapReq", "soapResp");

        // binding
        appendBinding(doc, operation_name);

        // service
        appendService(doc, operation_name, opInfo.description, url + "?@soap=");

        doc.append("</definitions>");
        return doc.toString();
    }

    private String getBaseUrl() {
        return TextUtils.baseUrl();
    }

    /**
     * True only when the schema matches more than one column for *; then columns whose type lookup
     * gives 0 are left out of the schema.
     */
    private boolean hasWildcard(TableSchema schema) {
        return schema.findColumns("*").size() > 1;
    }

    private void appendBinding(StringBuffer doc, String operationName) {
        doc.append("<binding name='").append(operationName).append("Binding' ")
                .append("type='").append("tns").append(':').append(operationName).append("PortType'>\r\n")
                .append("<soap:binding transport='").append("http://schemas.xmlsoap.org/soap/http").append("'/>\r\n")
                .append("<operation name='").append(operationName).append("'>\r\n")
                .append("<soap:operation style='document' soapAction='").append("http://www.rssbus.com/ns?RsbOps/v2/anonymous/").append('#').append(operationName).append("'/>\r\n")
                .append("<input>").append("<soap:body use='literal'/>").append("</input>\r\n")
                .append("<output>").append("<soap:body use='literal'/>").append("</output>\r\n")
                .append("</operation>\r\n")
                .append("</binding>\r\n");
    }

    private void appendMessage(StringBuffer doc, String name, String element) {
        doc.append("<message name='").append(name).append("'>\r\n")
                .append("<part name='parameters' element='").append(element).append("'/>\r\n")
                .append("</message>\r\n");
    }

    private void appendPortType(StringBuffer doc, String operationName, String requestElemName, String responseElemName) {
        doc.append("<portType name='").append(operationName).append("PortType'>\r\n")
                .append("<operation name='").append(operationName).append("'>\r\n")
                .append("<input message='").append("tns").append(':').append(requestElemName).append("'/>\r\n")
                .append("<output message='").append("tns").append(':').append(responseElemName).append("'/>\r\n")
                .append("</operation>\r\n")
                .append("</portType>\r\n");
    }

    private void appendSchema(StringBuffer doc, String requestElem, String responseElem, Vector inColumns,
                              Vector outColumns, TableSchema out) {

        boolean wildcardSupport = hasWildcard(out);

        doc.append("<schema targetNamespace='").append("http://www.rssbus.com/ns?RsbOps/v2/anonymous/").append("' ")
                .append("xmlns='").append("http://www.w3.org/2001/XMLSchema").append("' ")
                .append("elementFormDefault='qualified'>\r\n");

        // check whether the wildcard * was specified in outColumns
        boolean outColumnsSelectAll = false;
        // Set if any output column is named exactly *.
        for (int i = 0; i < outColumns.size(); i++) {
            if (((ColumnDef) outColumns.get(i)).name.equals("*"))
                outColumnsSelectAll = true;
        }

        // With * the response items use RSBItem, a list of Attr name/value pairs, and the
        // individual output columns are not described.
        if (outColumnsSelectAll) {
            // a wildcard is specified in outColumns
            doc.append("<complexType name='RSBAttr'>\r\n")
                    .append("<sequence>\r\n")
                    .append("<element name='Name' type='string' />\r\n")
                    .append("<element name='Value' type='string' minOccurs='0' maxOccurs='unbounded' />\r\n")
                    .append("</sequence>\r\n")
                    .append("</complexType>\r\n");

            doc.append("<complexType name='RSBItem'>\r\n")
                    .append("<sequence>\r\n")
                    .append("<element name='Attr' type='tns:RSBAttr' minOccurs='0' maxOccurs='unbounded' />\r\n")
                    .append("</sequence>\r\n")
                    .append("</complexType>\r\n");
        } else {
            // no wildcard is specfied in outColumns
            doc.append("<complexType name='" + responseElem + "Item'>\r\n")
                    .append("<sequence>\r\n");

            // Each output column becomes an optional element of the responseElem + Item type.
            for (int i = 0; i < outColumns.size(); i++) {
                ColumnDef td = (ColumnDef) outColumns.get(i);
                String name = td.name;
                int typeClass = 0;

                // A failed type lookup leaves typeClass at 0, which drops the column when wildcard
                // support is on.
                try {
                    typeClass = out.columnType(name);
                } catch (Exception e) {
                }

                if (!wildcardSupport || typeClass > 0) {
                    String maxOccurs = "1";
                    // A name with # after its first character loses its final character and may
                    // repeat. Example: tag# becomes tag with maxOccurs unbounded; only the last
                    // character is removed wherever the # sits, so a#b becomes a#.
                    if (name.indexOf('#') > 0) {
                        int p = name.length() - 1;
                        name = name.substring(0, p);
                        maxOccurs = "unbounded";
                    }

                    doc.append("<element name='" + name + "' type='" + schemaType(td) + "' minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
                }
            }

            doc.append("</sequence>\r\n")
                    .append("</complexType>\r\n");
        }

        // Input columns use the same filtering and # handling, with their types also looked up in
        // the output schema.
        doc.append("<element name='").append(requestElem).append("'>\r\n")
                .append("<complexType><sequence>\r\n");
        for (int i = 0; i < inColumns.size(); i++) {
            ColumnDef td = (ColumnDef) inColumns.get(i);
            String name = td.name;
            int typeClass = 0;

            try {
                typeClass = out.columnType(name);
            } catch (Exception e) {
            }

            if (!wildcardSupport || typeClass > 0) {
                String maxOccurs = "1";
                if (name.indexOf('#') > 0) {
                    int p = name.length() - 1;
                    name = name.substring(0, p);
                    maxOccurs = "unbounded";
                }

                doc.append("<element name='" + name + "' type='" + schemaType(td) + "' minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
            }
        }
        doc.append("</sequence></complexType>\r\n")
                .append("</element>\r\n");

        // The response type wraps any number of Item elements of the chosen item type, and a
        // top-level element of that type is declared for the response message to refer to.
        doc.append("<complexType name='").append(responseElem).append("'><sequence>\r\n");

        if (outColumnsSelectAll) {
            doc.append("<element name='Item' type='tns:RSBItem' minOccurs='0' maxOccurs='unbounded'/>");
        } else {
            doc.append("<element name='Item' type='tns:" + responseElem + "Item' minOccurs='0' maxOccurs='unbounded'/>");
        }

        doc.append("</sequence></complexType>\r\n")
                .append("<element name='").append(responseElem)
                .append("' type='tns:").append(responseElem)
                .append("' />\r\n").append("</schema>\r\n");
    }

    /**
     * hint must not be null, since replace is called on it.
     */
    private void appendService(StringBuffer doc, String operationName, String hint, String location) {
        doc.append("<service name='").append(operationName).append("Service'>\r\n")
                .append("<documentation>").append(hint.replace("&", "&amp;").replace("<", "&lt;")).append("</documentation>\r\n")
                .append("<port name='").append(operationName).append("Port' binding='").append("tns").append(':').append(operationName).append("Binding'>\r\n")
                .append("<soap:address location='").append(location).append("'/>\r\n")
                .append("</port>\r\n")
                .append("</service>\r\n");
    }

    /**
     * A null or empty dataType falls back to string; any other value is written as the XML type
     * unchanged.
     */
    private String schemaType(ColumnDef td) {
        if (ConfigUtils.isNullOrEmpty(td.dataType))
            return "string";
        else
            return td.dataType;
    }
}
