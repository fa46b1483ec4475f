/*
 * Creates one SdkBridge by loading a class by name through reflection and caches it in a static
 * field. Only the first successful getImpl call creates it; later calls return the cached one and
 * ignore their class name. Reflection failures are printed and give null, which leaves the cache
 * empty so the next call tries again.
 */
package com.m2.motusdk.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SdkFactory {

  private static SdkBridge instance;

  public static SdkBridge getDefaultImpl() {
    return getImpl("com.m2.motusdk.impl.M2SDKMotuImpl");
  }

  public static SdkBridge getImpl(String implClassName) {
    if (instance == null) {
      instance = createImpl(implClassName);
    }
    return instance;
  }

  // Instantiates the implementation through its (possibly non-public) no-arg constructor
  private static SdkBridge createImpl(String implClassName) {
    SdkBridge instance = null;
    try {
      Class implClass = Class.forName(implClassName);
      Constructor constructor = implClass.getDeclaredConstructor();

      // setAccessible(true) lets a non-public constructor be called, and the old flag is restored
      // afterwards.
      boolean access = constructor.isAccessible();
      constructor.setAccessible(true);
      Object impl = constructor.newInstance();

      constructor.setAccessible(access);
      if (impl instanceof SdkBridge) {
        instance = (SdkBridge) impl;
      } else {
        // This exception is not among those caught below, so it reaches the caller.
        throw new RuntimeException(implClassName + "必须实现" + SdkBridge.class.getName() + "接口");
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return instance;
  }
}
