package com.esri.core.renderer;

import com.esri.android.io.SymbolParser;
import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Renders symbols based on the attribute(s) of a feature.
 */
public class UniqueValueRenderer implements Renderer<Graphic> {

    private static final long serialVersionUID = 1L;
    String field1 = null;
    String field2 = null;
    String field3 = null;

    String fieldDelimiter = null;

    Symbol defaultSymbol;
    String defaultLabel;

    List<UniqueValue> uniqueValueInfos = new ArrayList<UniqueValue>();

    /**
     * Renderer type.
     */
    public static final String TYPE = "uniqueValue";


    /**
     * Creates a UniqueValueRenderer.
     */
    public UniqueValueRenderer() {

    }

    /**
     * Creates a UniqueValueRenderer from a Json input.
     * @param json The json node input.
     * @throws Exception 
     */
    public UniqueValueRenderer(JsonNode json) throws Exception {

        if (json == null) {
            return;
        }

        JsonNode field1Node = json.get("field1");
        if (field1Node != null && !field1Node.isNull()) {
            this.field1 = field1Node.getTextValue();
            // Blank or whitespace-only names become null, so they do not count toward the field
            // count.
            this.field1 = (this.field1 == null || this.field1.trim().length() == 0 ? null : this.field1);
        }
        JsonNode field2Node = json.get("field2");
        if (field2Node != null && !field2Node.isNull()) {
            this.field2 = field2Node.getTextValue();
            this.field2 = (this.field2 == null || this.field2.trim().length() == 0 ? null : this.field2);
        }
        JsonNode field3Node = json.get("field3");
        if (field3Node != null && !field3Node.isNull()) {
            this.field3 = field3Node.getTextValue();
            this.field3 = (this.field3 == null || this.field3.trim().length() == 0 ? null : this.field3);
        }
        JsonNode fieldDelimiterNode = json.get("fieldDelimiter");
        if (fieldDelimiterNode != null && !fieldDelimiterNode.isNull()) {
            this.fieldDelimiter = fieldDelimiterNode.getTextValue();
        }

        JsonNode defaultSymbolNode = json.get("defaultSymbol");
        if (defaultSymbolNode != null && !defaultSymbolNode.isNull()) {
            defaultSymbol = SymbolParser.parseSymbol(defaultSymbolNode);
        }

        JsonNode defaultLabelNode = json.get("defaultLabel");
        if (defaultLabelNode != null && !defaultLabelNode.isNull()) {
            this.defaultLabel = defaultLabelNode.getTextValue();
        }

        JsonNode uniqueValueInfosNode = json.get("uniqueValueInfos");
        if (uniqueValueInfosNode != null && !uniqueValueInfosNode.isNull() && uniqueValueInfosNode.isArray()) {

            for (JsonNode uniqueValueNode : uniqueValueInfosNode) {

                UniqueValue uniqueValueInfo = new UniqueValue(uniqueValueNode);
                // Entries without a value are dropped.
                if (uniqueValueInfo.value != null && uniqueValueInfo.value.length > 0) {
                    // The entry's first value is taken as the joined text and split into per-field
                    // values, so "A,B" gives ["A","B"]. String.split drops trailing empty parts,
                    // so "A," gives ["A"], which getSymbol then skips for a two-field lookup.
                    String separator = (fieldDelimiter == null ? "," : fieldDelimiter);
                    // the delimiter is literal text, not a regular expression
                    uniqueValueInfo.setValue(uniqueValueInfo.value[0].toString().split(Pattern.quote(separator)));
                    uniqueValueInfos.add(uniqueValueInfo);
                }
            }
        }
    }

    /**
     * Gets the attribute field on which this renderer is based on.
     * @return the field attribute name.
     */
    public String getField1() {
        return field1;
    }

    /**
     * Sets a single attribute field to use as the basis for the renderer.
     * @param field1 The attribute field.
     */
    public void setField1(String field1) {
        this.field1 = field1;
    }


    /**
     * Gets the second attribute field.
     * The optional second field to use for the unique value renderer.
     * @return the second field attribute name.
     */
    public String getField2() {
        return field2;
    }

    /**
     * Sets the second attribute field to use as the basis for the renderer.
     * @param field2 the field attribute name.
     */
    public void setField2(String field2) {
        this.field2 = field2;
    }


    /**
     * Gets the third attribute field.
     * The optional third field to use for the unique value renderer.
     * @return the third field attribute name.
     */
    public String getField3() {
        return field3;
    }

    /**
     * Sets the third attribute field to use as the basis for the renderer.
     * @param field3 the field attribute name.
     */
    public void setField3(String field3) {
        this.field3 = field3;
    }


    /**
     * Gets the string used to separate field values.
     * When it is null, the comma character (',') is used.
     * @return the field delimiter.
     */
    public String getFieldDelimiter() {
        return fieldDelimiter;
    }


    /**
     * Sets the string used to separate field values.
     * When it is null, the comma character (',') is used.
     * @param fieldDelimiter the field delimiter.
     */
    public void setFieldDelimiter(String fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }

    /**
     * Gets the default symbol.
     *
     * @return the default symbol
     */
    public Symbol getDefaultSymbol() {
        return defaultSymbol;
    }

    /**
     * Sets the default symbol.
     *
     * @param defaultSymbol the default symbol to set
     */
    public void setDefaultSymbol(Symbol defaultSymbol) {
        this.defaultSymbol = defaultSymbol;
    }

    /**
     * Gets the default label for renderer.
     * @return the default label.
     */
    public String getDefaultLabel() {
        return defaultLabel;
    }


    /**
     * Sets the label used in the default case.
     * @param defaultLabel the default label.
     */
    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }


    /**
     * Gets the list of unique values in the renderer.
     * @return the list of unique values.
     */
    public List<UniqueValue> getUniqueValueInfos() {
        return uniqueValueInfos;
    }


    /**
     * Sets the list of unique values.
     * @param uniqueValueInfos the unique values to set.
     */
    public void setUniqueValueInfos(List<UniqueValue> uniqueValueInfos) {
        // The list is held, not copied, so later changes to it change matching.
        this.uniqueValueInfos = uniqueValueInfos;
    }


    /**
     * Adds a UniqueValue instance to the UniqueValueRenderer.
     * @param uniqueValue the structure containing value(s) and
     * the label and labels and Symbol. See UniqueValue structure.
     * @return true if UniqueValue is added to UniqueValueRenderer,
     * otherwise false.
     */
    public boolean addUniqueValue(UniqueValue uniqueValue) {
        if (uniqueValue != null) {
            // Duplicates are allowed, and null is refused with false.
            return (uniqueValueInfos.add(uniqueValue));
        }
        return false;
    }

    /**
     * Remove an exising UniqueValue instance in the UniqueValueRenderer.
     * @param uniqueValue the structure containing value(s) and
     * the label and labels and Symbol. See UniqueValue structure.
     * @return true if UniqueValue is found and removed from UniqueValueRenderer,
     * otherwise false.
     */
    public boolean removeUniqueValue(UniqueValue uniqueValue) {
        if (uniqueValue != null) {
            // Only the first equal entry is removed.
            return (uniqueValueInfos.remove(uniqueValue));
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.esri.core.renderer.Renderer#getSymbol(com.esri.core.map.Graphic)
     */
    @Override
    public Symbol getSymbol(Graphic g) {

        // The field count follows field2 and then field3. When field2 is null, field3 is ignored
        // even if set, and only value[0] of each entry is compared.
        int numFields = (field2 == null) ? 1 : ((field3 == null) ? 2 : 3);

        Object field1Value = g.getAttributeValue(field1);
        Object field2Value = (numFields > 1) ? g.getAttributeValue(field2) : null;
        Object field3Value = (numFields == 3) ? g.getAttributeValue(field3) : null;

        // A configured field missing from the graphic falls back to defaultSymbol before any entry
        // is tried.
        if (((field1 != null) && (field1Value == null)) || ((numFields > 1) && (field2Value == null))
                || ((numFields == 3) && (field3Value == null)))
            return defaultSymbol;

        // Entries are tried in list order and the first match wins, so the order decides
        // overlapping entries.
        for (UniqueValue uniqueValue : uniqueValueInfos) {

            if (uniqueValue.value == null) {
                continue;
            }

            if (uniqueValue.value.length == 0)
                continue;

            boolean match = valuesMatch(uniqueValue.value[0], field1Value);
            if (match && numFields > 1) {
                // An entry with fewer values than fields is skipped, and any values beyond the
                // field count are ignored.
                if (uniqueValue.value.length < 2)
                    continue;
                match &= valuesMatch(uniqueValue.value[1], field2Value);
                if (match && numFields == 3) {
                    if (uniqueValue.value.length < 3)
                        continue;
                    match &= valuesMatch(uniqueValue.value[2], field3Value);
                }
            }
            if (match)
                return uniqueValue.symbol;
        }

        return defaultSymbol;
    }


    public FeatureType[] toTypes(Field[] fields, Geometry.Type t) {
        int numFields = (field2 == null) ? 1 : ((field3 == null) ? 2 : 3);


        // -1 marks a field not found in fields. It reaches the default case below, so that field's
        // value is kept as it is.
        int[] fieldTypes = new int[]{
                -1,
                -1,
                -1};

        String[] fieldNames = new String[]{
                field1,
                field2,
                field3};

        FeatureTemplate.DRAWING_TOOL tool = JsonUtils.toDrawingTool(t);
        if (fields != null && fields.length > 0) {
            int fieldsCount = 0;
            for (Field field : fields) {
                // Names are matched case-insensitively, and the loop stops once as many matches as
                // fields have been counted.
                if (field1 != null &&
                        field.getName().equalsIgnoreCase(field1)) {
                    fieldTypes[0] = field.getFieldType();
                    fieldsCount++;
                }
                if (field2 != null &&
                        field.getName().equalsIgnoreCase(field2)) {
                    fieldTypes[1] = field.getFieldType();
                    fieldsCount++;
                }
                if (field3 != null &&
                        field.getName().equalsIgnoreCase(field3)) {
                    fieldTypes[2] = field.getFieldType();
                    fieldsCount++;
                }
                if (fieldsCount == numFields) {
                    break;
                }
            }
        }

        ArrayList<FeatureType> featureTypes = new ArrayList<FeatureType>();
        int featurecode = 0;
        if (uniqueValueInfos != null) {
            for (UniqueValue uniqueValue : uniqueValueInfos) {
                if (uniqueValue == null)
                    continue;
                Object[] values = uniqueValue.getValue();
                // Unlike getSymbol, an entry needs exactly numFields values to become a type.
                if (values == null || values.length != numFields)
                    continue;

                Map<String, Object> templateMap = new LinkedHashMap<String, Object>(3);
                for (int i = 0; i < numFields; i++) {
                    // Blank field names are left out of the template attributes.
                    if (fieldNames[i] == null || fieldNames[i].trim().length() == 0) {
                        continue;
                    }
                    Object value = values[i];
                    if (value != null) {
                        try {
                            // Values, text or numbers, are converted through their text by field
                            // type code to Integer, Double or Long. On NumberFormatException the
                            // original value is kept.
                            switch (fieldTypes[i]) {
                                case 10:
                                case 20:
                                case 80:
                                    value = Integer.valueOf(value.toString());
                                    break;
                                case 30:
                                case 40:
                                    value = Double.valueOf(value.toString());
                                    break;
                                case 50:
                                    value = Long.valueOf(value.toString());
                                    break;
                                default:
                                    break;
                            }
                        } catch (NumberFormatException nfe) {

                        }
                        templateMap.put(fieldNames[i], value);
                    }
                }
                // A null label or description becomes an empty string.
                String templateName = (uniqueValue.label == null) ? "" : uniqueValue.label;
                String templateDescription = (uniqueValue.description == null) ? "" : uniqueValue.description;

                // Type ids run "0", "1" and so on, counting only entries that produce a type.
                featureTypes.add(new FeatureType(
                        String.valueOf(featurecode++),
                        null,
                        Arrays.asList(new FeatureTemplate(
                                templateName, templateDescription, templateMap, tool))));

            }
        }
        return featureTypes.toArray(new FeatureType[0]);
    }

    private boolean valuesMatch(Object renderValue, Object graphicValue) {
        if (renderValue == null || graphicValue == null) {
            // Two nulls match each other, and a single null matches nothing.
            return (renderValue == graphicValue);
        } else {

            try {
                // The renderer's text is parsed to the graphic value's type before comparing, so
                // "5" matches Integer 5. A parse failure falls back to comparing text, so "5.0"
                // does not match Integer 5.
                if (graphicValue instanceof Integer) {
                    return (Integer.valueOf(renderValue.toString()).equals(graphicValue));
                } else if (graphicValue instanceof Float) {
                    return (Float.valueOf(renderValue.toString()).equals(graphicValue));
                } else if (graphicValue instanceof Long) {
                    return (Long.valueOf(renderValue.toString()).equals(graphicValue));
                } else if (graphicValue instanceof Double) {
                    return (Double.valueOf(renderValue.toString()).equals(graphicValue));
                } else if (graphicValue instanceof Boolean) {
                    // Boolean.valueOf never throws, and any text other than "true", in any case,
                    // equals false.
                    return (Boolean.valueOf(renderValue.toString()).equals(graphicValue));
                } else
                    return renderValue.equals(graphicValue);
            } catch (Exception e) {
                return (renderValue.toString().equals(graphicValue.toString()));
            }
        }
    }

    /**
     * Gets the Json representation of the UniqueValueRenderer.
     * @throws Exception 
     * @return Json string that describes UniqueValueRenderer.
     */
    @Override
    public String toJson() throws Exception {

        StringWriter json = new StringWriter();
        JsonGenerator jsonGen = JsonUtils.createGenerator(json);
        jsonGen.writeStartObject();

        // write renderer type
        JsonUtils.writeStringField(jsonGen, "type", TYPE);

        // Null fields and options are omitted rather than written as null.
        if (field1 != null)
            jsonGen.writeStringField("field1", field1);
        if (field2 != null)
            jsonGen.writeStringField("field2", field2);
        if (field3 != null)
            jsonGen.writeStringField("field3", field3);

        if (fieldDelimiter != null)
            jsonGen.writeStringField("fieldDelimiter", fieldDelimiter);

        if (this.defaultSymbol != null) {
            jsonGen.writeFieldName("defaultSymbol");
            final String symbolJson = defaultSymbol.toJson();
            //use writeRawValue() to directly write JSON value
            jsonGen.writeRawValue(symbolJson);
        }

        if (this.defaultLabel != null)
            jsonGen.writeStringField("defaultLabel", defaultLabel);


        jsonGen.writeFieldName("uniqueValueInfos");
        jsonGen.writeStartArray();

        boolean first = true;
        for (Iterator<UniqueValue> iterator = uniqueValueInfos.iterator(); iterator.hasNext();) {
            if (first) {
                first = false;
            } else {
                // Raw writes bypass the generator's separator tracking, so the commas between
                // entries are written by hand.
                jsonGen.writeRaw(",");
            }

            UniqueValue uniqueValue = iterator.next();
            final String valueJson = uniqueValue.toJson(fieldDelimiter);

            //use writeRaw() to directly write JSON value
            jsonGen.writeRaw(valueJson);

        }
        jsonGen.writeEndArray();

        jsonGen.writeEndObject();
        jsonGen.close();
        return json.toString();

    }

}
