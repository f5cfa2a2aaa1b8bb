// Stand-in for the native half of the Ivory SDK core (a native library, not served). The native
// core drives the Java modules (the ad bridges, the AppsFlyer bridge) by calling their entry
// points by name, private ones included, as JNI does; the modules' *Native callbacks hand on
// here and go to the listeners. The banner position it computes is bottom centre.
package com.torverel.ivorysdk.core;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeBridge
{
	public interface Listener
	{
		void OnCallback(@NonNull Object module, @NonNull String callback, @NonNull Object[] args);
	}

	private static final List<Listener> _listeners = new CopyOnWriteArrayList<>();
	private static final Set<String> _initializedAdNetworks = new HashSet<>();

	/** A new process starts with no ad network initialized. */
	static synchronized void Start() { _initializedAdNetworks.clear(); }

	public static void AddListener(@NonNull Listener listener) { _listeners.add(listener); }
	public static void RemoveListener(@NonNull Listener listener) { _listeners.remove(listener); }

	/**
	 * Calls the module's method of that name whose parameters take the arguments (nulls fit any
	 * object parameter; boxed numbers fit their primitive). An exception from the method is
	 * rethrown as it is.
	 */
	public static Object Call(@NonNull Object module, @NonNull String entryPoint, Object... args)
	{
		// Of the overloads that fit, the most specific is called (the bridge's own entry point
		// over the network module's method of the same name).
		Method best = null;
		for (Class<?> type = module.getClass(); type != null; type = type.getSuperclass())
			for (Method method : type.getDeclaredMethods())
				if (method.getName().equals(entryPoint) && Fits(method.getParameterTypes(), args) && (best == null || MoreSpecific(method, best)))
					best = method;
		if (best == null) throw new IllegalArgumentException("No entry point " + entryPoint + " in " + module.getClass().getName());
		best.setAccessible(true);
		try
		{
			return best.invoke(module, args);
		}
		catch (InvocationTargetException e)
		{
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
			throw new IllegalStateException(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static boolean MoreSpecific(Method method, Method than)
	{
		Class<?>[] a = method.getParameterTypes(), b = than.getParameterTypes();
		for (int i = 0; i < a.length; ++i) if (!b[i].isAssignableFrom(a[i])) return false;
		return !java.util.Arrays.equals(a, b);
	}

	private static boolean Fits(Class<?>[] parameters, Object[] args)
	{
		if (parameters.length != args.length) return false;
		for (int i = 0; i < args.length; ++i)
		{
			Class<?> parameter = parameters[i];
			if (args[i] == null) { if (parameter.isPrimitive()) return false; continue; }
			if (parameter == float.class) parameter = Float.class;
			else if (parameter == int.class) parameter = Integer.class;
			else if (parameter == boolean.class) parameter = Boolean.class;
			else if (parameter == long.class) parameter = Long.class;
			else if (parameter == double.class) parameter = Double.class;
			if (!parameter.isInstance(args[i])) return false;
		}
		return true;
	}

	/** Where the modules' *Native callbacks arrive. */
	public static void Callback(@NonNull Object module, @NonNull String callback, Object... args)
	{
		Log.d("IvoryNative", module.getClass().getSimpleName() + "." + callback);
		for (Listener listener : _listeners) listener.OnCallback(module, callback, args);
	}

	/** Bottom centre of the parent, in dp: {left, top}. */
	@NonNull
	public static float[] BannerComputePosition(float adWidth, float adHeight, float parentWidth, float parentHeight)
	{
		return new float[] { (parentWidth - adWidth) / 2, parentHeight - adHeight };
	}

	/** True for the first caller only, which then initializes that network. */
	public static synchronized boolean TrySettingAdNetworkInitialized(@NonNull String adNetworkClassName)
	{
		return _initializedAdNetworks.add(adNetworkClassName);
	}

	public static synchronized boolean IsAdNetworkInitialized(@NonNull String adNetworkClassName)
	{
		return _initializedAdNetworks.contains(adNetworkClassName);
	}

	/** Ad network ids come from the remote configs, under "<network>_<key>"; null when absent. */
	@Nullable
	public static String GetAdNetworkIdValue(@NonNull String adNetworkClassName, @NonNull String key)
	{
		String value = Ivory_Java.Instance.RemoteConfigs.GetStringValue(adNetworkClassName + "_" + key);
		return value.isEmpty() ? null : value;
	}
}
