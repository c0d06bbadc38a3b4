package io.nordanix.testreport.model;

import com.google.common.collect.ImmutableMap;

import io.nordanix.testrail.client.utils.ErrorsCollector;

import java.util.Map;

public final class DefaultValueResolver implements ValueResolver<Object> {
	
	private final Map<io.nordanix.testrail.client.b, ValueResolver<?>> resolvers;
	
	{
		ImmutableMap.Builder<io.nordanix.testrail.client.b, ValueResolver<?>> builder = ImmutableMap.builder();
		builder.put(io.nordanix.testrail.client.b.INTEGER, d.THE_INSTANCE);
		builder.put(io.nordanix.testrail.client.b.CHECKBOX, c.THE_INSTANCE);
		builder.put(io.nordanix.testrail.client.b.DROPDOWN, new H());
		builder.put(io.nordanix.testrail.client.b.MULTI_SELECT, new I());
		resolvers = builder.build();
	}

	@Override
	public Object resolve(Object value, io.nordanix.testrail.client.r type, ErrorsCollector errors) {
		return resolvers.getOrDefault(type.getType(), e.THE_INSTANCE).
				resolve(value, type, errors);
	}

}
