/*
 * Resolves a custom field's raw value by delegating to a resolver chosen from the field's type:
 * integer, checkbox, dropdown and multi-select have dedicated resolvers, and any other type uses
 * the plain resolver.
 */
package io.nordanix.testreport.model;

import com.google.common.collect.ImmutableMap;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.CustomFieldType;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import java.util.Map;

public final class DefaultValueResolver implements ValueResolver<Object> {
	
	private final Map<CustomFieldType, ValueResolver<?>> resolvers;
	
	{
		ImmutableMap.Builder<CustomFieldType, ValueResolver<?>> builder = ImmutableMap.builder();
		builder.put(CustomFieldType.INTEGER, IntegerValueResolver.THE_INSTANCE);
		builder.put(CustomFieldType.CHECKBOX, CheckboxValueResolver.THE_INSTANCE);
		// Dropdown and multi-select resolvers are created per instance rather than shared
		// singletons.
		builder.put(CustomFieldType.DROPDOWN, new DropdownValueResolver());
		builder.put(CustomFieldType.MULTI_SELECT, new MultiSelectValueResolver());
		resolvers = builder.build();
	}

	@Override
	public Object resolve(Object value, CustomField type, ErrorsCollector errors) {
		// getOrDefault sends any type missing from the map to PlainValueResolver.
		return resolvers.getOrDefault(type.getType(), PlainValueResolver.THE_INSTANCE).
				resolve(value, type, errors);
	}

}
