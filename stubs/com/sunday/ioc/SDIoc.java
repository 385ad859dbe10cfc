// Stand-in for the SDIoc view-injection library (com.sunday.ioc); not the real one.
package com.sunday.ioc;

import java.lang.reflect.Field;

import android.app.Activity;

import com.sunday.ioc.annotation.ViewInject;

public class SDIoc {

	/** 把带 @ViewInject 的字段（含父类、私有字段）设为 activity.findViewById(id) */
	public static void injectView(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(activity, activity.findViewById(vi.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
