package com.esri.core.renderer;

import com.esri.android.io.SymbolParser;
import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Renders symbols based on a Graphic's attribute value.
 */
public class ClassBreaksRenderer implements Renderer<Graphic> {

  private static final long serialVersionUID = 1L;
  String field;

  double minValue;

  TreeMap<Double, ClassBreak> classBreakInfos = new TreeMap<Double, ClassBreak>();

  Symbol defaultSymbol = null;

  /**
   *  Renderer type.
   */
  public static final String TYPE = "classBreaks";

  /**
   * Creates a ClassBreaksRenderer.
   */
  public ClassBreaksRenderer() {

  }

  /**
   * Creates a ClassBreaksRenderer from a Json input.
   * @param json The json node input.
   * @throws Exception 
   */
  public ClassBreaksRenderer(JsonNode json) throws Exception {

    if (json == null) {
      return;
    }

    JsonNode fieldNode = json.get("field");
    if (fieldNode != null && !fieldNode.isNull()) {
      this.field = fieldNode.getTextValue();
    }
    JsonNode minValueNode = json.get("minValue");
    if (minValueNode != null && !minValueNode.isNull()) {
      this.minValue = minValueNode.getDoubleValue();
    }
    JsonNode defaultSymbolNode = json.get("defaultSymbol");
    if (defaultSymbolNode != null && !defaultSymbolNode.isNull()) {
      defaultSymbol = SymbolParser.parseSymbol(defaultSymbolNode);
    }

    JsonNode classBreakInfosNode = json.get("classBreakInfos");
    if (classBreakInfosNode != null && !classBreakInfosNode.isNull() && classBreakInfosNode.isArray()) {

      for (JsonNode classBreakNode : classBreakInfosNode) {

        ClassBreak classBreak = new ClassBreak(classBreakNode);

        // Breaks are keyed by their max value, so a later break with the same max replaces an
        // earlier one.
        classBreakInfos.put(classBreak.classMaxValue, classBreak);

      }
    }
  }

  /* (non-Javadoc)
   * @see com.esri.core.renderer.Renderer#getSymbol(com.esri.core.map.Graphic)
   */
  @Override
  public Symbol getSymbol(Graphic g) {
    Object fieldValue = g.getAttributeValue(field);
    if (fieldValue != null) {
      // Every attribute is parsed through its text, so a non-numeric value throws
      // NumberFormatException.
      Double fieldValueDouble = Double.valueOf(fieldValue.toString());

      // tailMap holds the breaks whose max is at or above the value, so its first key is the
      // smallest max that still covers it. With breaks at 10 and 20, a value of 10 gets the 10
      // break, 15 gets the 20 break, and 25 gets none. minValue plays no part in this lookup.
      SortedMap<Double, ClassBreak> tailMap = classBreakInfos.tailMap(fieldValueDouble);
      ClassBreak classBreak = null;
      if (tailMap == null || tailMap.isEmpty()) {
        // Not matching any break
      } else {
        classBreak = classBreakInfos.get(tailMap.firstKey());
      }

      if (classBreak != null) {
        // Matching a break
        return classBreak.getSymbol();
      }

    }
    
    // A missing attribute, or a value above every max, gives the default symbol.
    return defaultSymbol;
  }

  /**
   * Gets the attribute field on which this renderer is based on.
   * @return the field attribute name.
   */
  public String getField() {
    return field;
  }

  /**
   * Sets a single attribute field to use as the basis for the renderer.
   * @param field The attribute field.
   */
  public void setField(String field) {
    this.field = field;
  }

  /**
   * Gets the minimum data value.
   * @return The minimum data value.
   */
  public double getMinValue() {
    return minValue;
  }

  /**
   * Sets the minimum data value.
   * @param minValue The minimum data value.
   */
  public void setMinValue(double minValue) {
    this.minValue = minValue;
  }

  /**
   * Gets the class breaks, keyed by their maximum values.
   * @return The class breaks.
   */
  public TreeMap<Double, ClassBreak> getClassBreakInfos() {
    // Returns the live map, so changes to it affect getSymbol and toJson.
    return classBreakInfos;
  }

  /**
   * Sets the class breaks, keyed by their maximum values.
   * @param classBreakInfos The class breaks to set.
   */
  public void setClassBreakInfos(TreeMap<Double, ClassBreak> classBreakInfos) {
    // The map is held, not copied, so later changes to it change lookups.
    this.classBreakInfos = classBreakInfos;
  }

  /**
   * Update an exising ClassBreak instance in the ClassBreaksRenderer
   * or add a new ClassBreak instance in the ClassBreaksRenderer.
   * @param classBreak the structure containing max and and min values,
   * the label and Symbol. See ClassBreak structure.
   * @return true if an existing ClassBreak with the same maximum value
   * was replaced, otherwise false.
   */
  public boolean addClassBreak(ClassBreak classBreak) {
    if (classBreak != null) {
      ClassBreak result = classBreakInfos.put(classBreak.classMaxValue, classBreak);
      return result != null;
    }
    return false;
  }

  /**
   * Remove an exising ClassBreak instance from the ClassBreaksRenderer.
   * @param classBreak the structure containing max and and min values,
   * the label and Symbol. See ClassBreak structure.
   * @return true if ClassBreak is found and removed from ClassBreaksRenderer,
   * otherwise false.
   */
  public boolean removeClassBreak(ClassBreak classBreak) {
    if (classBreak != null) {
      // Removal goes by max value, so whatever break holds that max is removed, even if it is a
      // different instance.
      ClassBreak result = classBreakInfos.remove(classBreak.classMaxValue);
      return result != null;
    }
    return false;
  }

  /**
   *  Gets the Json representation of the ClassBreaksRenderer.
   *  @throws Exception 
   *  @return Json string that describes ClassBreaksRenderer.
   */
  @Override
  public String toJson() throws Exception {

    StringWriter json = new StringWriter();
    JsonGenerator jsonGen = JsonUtils.createGenerator(json);
    jsonGen.writeStartObject();

    // Write Renderer Type
    JsonUtils.writeStringField(jsonGen, "type", TYPE);

    jsonGen.writeStringField("field", field);
    // Always written, as 0.0 when never set.
    jsonGen.writeNumberField("minValue", minValue);

    //write ClassBreaks
    jsonGen.writeFieldName("classBreakInfos");
    jsonGen.writeStartArray();

    boolean first = true;
    for (Iterator<ClassBreak> iterator = classBreakInfos.values().iterator(); iterator.hasNext();) {
      if (first) {
        first = false;
      } else {
        // Raw writes bypass the generator's separator tracking, so the commas between breaks are
        // written by hand. Breaks come out in ascending max order.
        jsonGen.writeRaw(",");
      }

      ClassBreak classBreak = iterator.next();
      String classBreakJson = classBreak.toJson();

      //use writeRaw() to directly write JSON value
      jsonGen.writeRaw(classBreakJson);

    }
    jsonGen.writeEndArray();

    //Write Symbol
    if (this.defaultSymbol != null) {
      jsonGen.writeFieldName("defaultSymbol");
      jsonGen.writeRaw(':');
      final String symbolJson = defaultSymbol.toJson();

      //use writeRaw() to directly write JSON value
      jsonGen.writeRaw(symbolJson);
    }

    jsonGen.writeEndObject();
    jsonGen.close();
    return json.toString();
  }

  public List<FeatureTemplate> toTemplates(Geometry.Type t) {
    List<FeatureTemplate> featureTemplates = new ArrayList<FeatureTemplate>();
    FeatureTemplate.DRAWING_TOOL tool = JsonUtils.toDrawingTool(t);
    // Gives a single template named after the field, with an empty attribute map.
    featureTemplates.add(new FeatureTemplate(field, TYPE, new HashMap<String, Object>(), tool));
    return featureTemplates;

  }

  /**
   * Gets the default symbol.
   *
   * @return The default symbol
   */
  public Symbol getDefaultSymbol() {
    return defaultSymbol;
  }

  /**
   * Sets the default symbol.
   *
   * @param defaultSymbol The symbol to set
   */
  public void setDefaultSymbol(Symbol defaultSymbol) {
    this.defaultSymbol = defaultSymbol;
  }

}
