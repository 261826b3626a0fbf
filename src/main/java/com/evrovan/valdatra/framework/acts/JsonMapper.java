/*
 * Rebuilds objects from org.json data by reflection. fromJson creates an instance and walks its
 * public non-static fields, sending array fields to setArrayFieldFromJson and all others to
 * setFieldFromJson. Both helpers pick a conversion from the field's declared type and store the
 * result through NotificationReflect.setFieldValue. Fields typed as ActMarker or ActMarker arrays
 * recurse back into fromJson, so nested JSON objects become nested instances. Errors are printed
 * and swallowed: a bad field is skipped, while a failure to instantiate makes the result null.
 */
package com.evrovan.valdatra.framework.acts;

import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.NotificationReflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON mapper.
 * 
 * 
 */
public class JsonMapper {

	/** Default value for NULL objects. */
	public static final String NULL_STRING = null;

	/**
	 * Rebuilds an object of the given class from the JSONObject.
	 * 
	 * @param clz
	 *            Object class.
	 * @param json
	 *            Serialized object.
	 * @return Object rebuilt or null.
	 */
	public static <T> T fromJson(Class<T> clz, JSONObject json) {
		Object result = null;

		if (clz != null && json != null) {
			try {
				// newInstance needs a reachable no-argument constructor; if it fails, the outer
				// catch makes the result null.
				Class<?> c = Class.forName(clz.getName());
				result = c.newInstance();

				// getFields yields public fields, including inherited ones, and the check below
				// drops static ones such as ActBase's DEFAULT_ constants.
				Field[] fields = clz.getFields();

				for (Field field : fields) {
					int modifier = field.getModifiers();

					if ((modifier & Modifier.PUBLIC) != 0 && (modifier & Modifier.STATIC) == 0) {

						if (field.getType().isArray()) {
							try {
								// getJSONArray throws when the key is missing or holds no array,
								// and the empty catch then leaves the field as constructed.
								setArrayFieldFromJson(result, json.getJSONArray(field.getName()), field);
							} catch (Exception e) {
							}

						} else {
							setFieldFromJson(result, json, field);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return (T) result;
	}

	/**
	 * Rebuilds a field from the given JSON object.
	 * 
	 * @param obj
	 *            Object whose field is set.
	 * @param json
	 *            Source object.
	 * @param field
	 *            Field to set.
	 */
	private static void setFieldFromJson(Object obj, JSONObject json, Field field) {
		Object value = null;
		String fieldName = field.getName();
		String typeName = field.getType().getName();

		try {
			// Names are compared to primitive names such as "int", so wrapper fields like Integer
			// or Double match no branch and reach the setter with a null value.
			if (typeName.equalsIgnoreCase(String.class.getName())) {
				value = JsonUtils.getString(json, fieldName, "");
			} else if (typeName.equalsIgnoreCase(double.class.getName())) {
				// The third argument is the fallback for each getter; note that Double.MIN_VALUE
				// is the smallest positive double, not a negative number.
				value = JsonUtils.getDouble(json, fieldName, Double.MIN_VALUE);
			} else if (typeName.equalsIgnoreCase(int.class.getName())) {
				value = JsonUtils.getInt(json, fieldName, Integer.MIN_VALUE);
			} else if (typeName.equalsIgnoreCase(long.class.getName())) {
				value = JsonUtils.getLong(json, fieldName, Long.MIN_VALUE);
			} else if (typeName.equalsIgnoreCase(boolean.class.getName())) {
				value = JsonUtils.getBoolean(json, fieldName, false);
			} else if (ActMarker.class.isAssignableFrom(field.getType())) { // custom
																			// class
				try {
					JSONObject returnObj = JsonUtils.getJsonObject(json, fieldName, (JSONObject) null);
					// A missing nested object returns early, so the field keeps its constructed
					// value instead of being set.
					if (returnObj == null) {
						return;
					}
					// Recursion follows the JSON nesting; a failed nested build yields null, which
					// is stored as NULL_STRING, itself null.
					Object oObj = fromJson(Class.forName(field.getType().getName()), returnObj);
					value = oObj == null ? NULL_STRING : (ActMarker) oObj;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (typeName.equalsIgnoreCase(JSONObject.class.getName())) {
				value = JsonUtils.getJsonObject(json, fieldName, (JSONObject) null);
			}

			// Runs for every field type, so a type matched by no branch above is passed on with a
			// null value.
			NotificationReflect.setFieldValue(obj, fieldName, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts each element to the field's component type, collects the results in a list, then
	 * copies them into a new array; null or empty JSON arrays are skipped, leaving the field as
	 * constructed.
	 */
	private static void setArrayFieldFromJson(Object obj, JSONArray jsonArray, Field field) {
		Object value = null;

		if (jsonArray != null && jsonArray.length() > 0 && field != null) {
			int length = jsonArray.length();
			String typeName = field.getType().getName();

			try {
				ArrayList<Object> valuesTmp = new ArrayList<Object>();

				if (typeName.equalsIgnoreCase(String[].class.getName())) {
					for (int i = 0; i < length; i++) {
						Object t = jsonArray.get(i);
						try {
							// String concatenation turns numbers and nested JSON into their text.
							valuesTmp.add("" + t);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (typeName.equalsIgnoreCase(double[].class.getName())) {
					for (int i = 0; i < length; i++) {
						Object t = jsonArray.get(i);
						try {
							valuesTmp.add(Double.parseDouble("" + t));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (typeName.equalsIgnoreCase(int[].class.getName())) {
					for (int i = 0; i < length; i++) {
						Object t = jsonArray.get(i);
						try {
							// Elements that fail to parse are printed and dropped, so the array
							// can shrink: [1, "x", 3.5, 4] yields {1, 4}.
							valuesTmp.add(Integer.parseInt("" + t));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (typeName.equalsIgnoreCase(long[].class.getName())) {
					for (int i = 0; i < length; i++) {
						Object t = jsonArray.get(i);
						try {
							valuesTmp.add(Long.parseLong("" + t));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (typeName.equalsIgnoreCase(JSONObject[].class.getName())) {
					for (int i = 0; i < length; i++) {
						Object t = jsonArray.get(i);
						// Elements that are not JSON objects are skipped.
						if (t instanceof JSONObject) {
							valuesTmp.add((JSONObject) t);
						}
					}
				} else if (ActMarker[].class.isAssignableFrom(field.getType())) {
					String paTypeName = field.getType().getName();
					// A name like "[Lcom.a.Foo;" is cut from index 2 to length-1, giving
					// "com.a.Foo".
					if (paTypeName == null || paTypeName.length() < 3) {
						return;
					}
					// Array type names look like "[Lpkg.Name;"
					Class<?> c = Class.forName(paTypeName.substring(2, paTypeName.length() - 1));
					for (int i = 0; i < length; i++) {
						try {
							Object t = jsonArray.get(i);
							if (!(t instanceof JSONObject)) {
								continue;
							}
							// Elements whose build fails return null and are left out of the
							// array.
							ActMarker nObj = (ActMarker) JsonMapper.fromJson(c, (JSONObject) t);
							if (nObj != null) {
								valuesTmp.add(nObj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// For a primitive component type this makes a primitive array, and Array.set
				// unwraps the boxed values collected above; an unmatched array type leaves the
				// list empty, so the field gets a zero-length array.
				value = Array.newInstance(field.getType().getComponentType(), valuesTmp.size());

				for (int i = 0; i < valuesTmp.size(); i++) {
					Array.set(value, i, valuesTmp.get(i));
				}

				NotificationReflect.setFieldValue(obj, field.getName(), value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
