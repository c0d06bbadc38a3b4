package io.nordanix.testreport.model;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public abstract class AbstractChoiceResolver<T> implements ValueResolver<T> {
	
	private final Map<String, Map<String, Integer>> cache = new HashMap<>();

	@Override
	public T resolve(Object value, CustomField type, ErrorsCollector errors) {
		if (value == null) {
			return null;
		} else {
			return fromChoices(cache.computeIfAbsent(type.getSystemName(), (resolverType) -> {
						return parseItems(type.getOptions().getItems());
					}), value, type, errors);
		}
	}
	
	protected abstract T fromChoices(
			Map<String, Integer> choices,
			Object value,
			CustomField type,
			ErrorsCollector errors);
	
	protected Integer findId(
			Map<String, Integer> choices,
			String value,
			CustomField type,
			ErrorsCollector errors) {
		Integer id = choices.get(value.trim().toLowerCase(Locale.ROOT));
		if (id == null) {
			errors.add(AbstractChoiceResolver
				.UNKNOWN_CHOICE_MESSAGE, value.trim(), type.getLabel());
			return null;
		}
		return id;
	}

	private Map<String, Integer> parseItems(String items) {
		if (items.isEmpty()) {
			return Collections.emptyMap();
		} else {
		    String[] lines = items.split("\n");
		    Map<String, Integer> result = new HashMap<>();
			for (int i = 0; i < lines.length; i++) {
				String[] item = StringUtils.split(lines[i], ",", 2);
				if (item.length >= 2) {
					result.put(item[1].trim().toLowerCase(Locale.ROOT), 
							NumberUtils.toInt(item[0].trim()));
				}
			}
			return result;
		}
	}
	
	public static boolean b;	
	
	private static final String UNKNOWN_CHOICE_MESSAGE;
	
	// decodes the obfuscated string constant
	static {
		char[] chars = "\u0066\u0057\u0008\u0052\u002f\u0002\u005e\u0015\u0045\u0043\u0007\u0023\u0051\u0059\u005e\u0059\u0010\u0007\u002b\u0002\u000f\u0051\u005a\r\u0043\u006a\u004d\u0009\u0044\u005f\u000b\u0049\u006a\u004d\u001f\u0010\u0050\r\u0042\u0026\u0046\u0059\u0017\u0013\u0017\u0000".toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 48;
				break;
			case 1:
				mask = 54;
				break;
			case 2:
				mask = 100;
				break;
			case 3:
				mask = 39;
				break;
			case 4:
				mask = 74;
				break;
			case 5:
				mask = 34;
				break;
			default:
				mask = 121;
				break;
			}
			chars[k] ^= mask;
		}
		UNKNOWN_CHOICE_MESSAGE = new String(chars).intern();
	}

}
