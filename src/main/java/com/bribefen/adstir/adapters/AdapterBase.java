/*
 * Chooses and runs an ad-network adapter by numeric code, and reports which adapters can be built.
 * setActiveSDK stores the code as a string. The static handle then passes it to getAdapter, which
 * maps it to an SDK marker class and an adapter class name, loads both by reflection and creates
 * the adapter through its (AdstirView, Context) constructor. handle then calls that instance's
 * handle. setActiveSDK must run before handle, because with no code set Integer.valueOf(null)
 * throws, the catch-all yields null and only "Invalid Adapter." is logged. getAdapterExist walks
 * the same seven codes and marks each one 1 or 0.
 */
package com.bribefen.adstir.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class AdapterBase{
	
	private static String TAG = "AdapterBase";
	/**
	 * Static and shared by every adapter; the reflective constructor calls receive this field as
	 * their Context, not the argument passed to handle.
	 */
	protected static Context context;
	/**
	 * Network code as a decimal string, e.g. "7". The static handle reads it on every call, so a
	 * later setActiveSDK changes which adapter is picked next.
	 */
	private static String ACTIVE_SDK;
	/**
	 * Weak so an adapter does not keep the view alive; each subclass must null-check get() before
	 * use.
	 */
	protected final WeakReference<AdstirView> adstirViewReference;
	
    /**
     * The context argument is not stored; only the view reference is kept.
     */
    public AdapterBase(AdstirView adstirView, Context context) {
		adstirViewReference = new WeakReference<AdstirView>(adstirView);
	}
    
    
	public abstract void handle(Context context);

	/**
	 * Returns null for an unset or non-numeric code, for a code with no case (e.g. "9"), for a
	 * missing SDK class or for a failed reflection step, because every exception is logged and
	 * swallowed here.
	 */
	private static AdapterBase getAdapter(AdstirView adstirView, String selectedAdView){
		Class adViewClass = null;
        AdapterBase adapter = null;


        try{
        	// Integer.valueOf throws NumberFormatException for null or non-numeric text, and the
        	// last catch turns that into a null adapter.
        	int idAdView = Integer.valueOf(selectedAdView);
        	
            switch(idAdView) {
	            // Each case first loads the SDK's marker class. Class.forName throws when that SDK
	            // is absent, which skips the adapter load and lands in the ClassNotFoundException
	            // handler.
	            case 12: {
                adViewClass = Class.forName("jp.co.cyberagent.AMoAdView"); //class file in AMoAd SDK
                if(adViewClass != null){
               	 	adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AMoAdAdapter", adstirView);
                }
                break;
                }
            case 2:{
            		adViewClass = Class.forName("com.google.ads.AdView"); //class file in ADMob SDK
            		if(adViewClass != null){
    	                adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMobAdapter", adstirView);
            		}
                break;
            }
            case 5:{
                adViewClass = Class.forName("jp.Adlantis.Android.AdlantisView"); //class file in AdLantis SDK
                if(adViewClass != null){
               	 adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdLantisAdapter", adstirView);
                }
                break;
            }
            case 4:{
                adViewClass = Class.forName("jp.co.nobot.libAdMaker.libAdMaker"); //class file in AdMaker SDK
                if(adViewClass != null){
               	 	adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMakerAdapter", adstirView);
                }
                break;
            }
	            case 3:{
	               adViewClass = Class.forName("com.bribefen.adsta.AdView"); //class file in Adsta SDK
	               if(adViewClass != null){
	               	adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdstaAdapter", adstirView);
	               }
	            break;
	            }
            case 10:{
               adViewClass = Class.forName("jp.co.imobile.android.AdView"); //class file in i-mobile SDK
               if(adViewClass != null){
               	adapter = getNetworkAdapter("com.bribefen.adstir.adapters.I_MobileAdapter", adstirView);
               }
            	break;
            }
            case 7:{
               adViewClass = Class.forName("com.bribefen.adserver.AdServerView"); //class file in AdServer SDK
               if(adViewClass != null){
               	adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdServerAdapter", adstirView);
               }
            	break;
            }
    		
            }
            
        } catch (ClassNotFoundException e) {
        	Log.e(TAG, "ClassNotFoundException", e);
        }catch (Exception e) {
        	Log.e(TAG, "getAdapterException", e);
        }
      return adapter;
    }
    
    
    /**
     * Loads the adapter by name, looks up its public (AdstirView, Context) constructor and invokes
     * it with the shared static context. Returns null when loading or instantiation fails.
     */
    private static AdapterBase getNetworkAdapter(String name, AdstirView adstirView) {

        Constructor constructor = null;
        AdapterBase networkAdapter = null;
        Class adapterClass;


        try {
        	
       	 	adapterClass = Class.forName(name);
       	 	Class[] parameterTypes = new Class[2];
       	 	parameterTypes[0] = AdstirView.class;
        	parameterTypes[1] = Context.class;

        try {
           constructor = adapterClass.getConstructor(parameterTypes);
        } catch (SecurityException e) {
        	Log.e(TAG, "SecurityException", e);
        } catch (NoSuchMethodException e) {
         	Log.e(TAG, "NoSuchMethodException", e);
       	} catch (Exception e) {
        	Log.e(TAG, "getNetworkAdapterException", e);
       }

        // An exception thrown inside the adapter's own constructor arrives wrapped in
        // InvocationTargetException.
        try {
	       	 Object[] args = new Object[2];
	       	 args[0] = adstirView;
	       	 args[1] = context;
            networkAdapter = (AdapterBase)constructor.newInstance(args);
        } catch (IllegalArgumentException e) {
        	Log.e(TAG, "IllegalArgumentException", e);
       } catch (InstantiationException e) {
        	Log.e(TAG, "InstantiationException", e);
       } catch (IllegalAccessException e) {
        	Log.e(TAG, "IllegalAccessException", e);
       } catch (InvocationTargetException e) {
        	Log.e(TAG, "InvocationTargetException", e);
       }
       
       } catch (ClassNotFoundException e) {
        	Log.e(TAG, "ClassNotFoundException", e);
      }

       return networkAdapter;
    }

    
    /**
     * Entry point for showing an ad. It resolves the adapter for the stored code and delegates to
     * that instance's handle with this context; an unresolved adapter is only logged.
     */
    public static void handle(AdstirView adstirView, Context context) throws Throwable{
   	 AdapterBase adapter = getAdapter(adstirView, ACTIVE_SDK);
   	 if (adapter != null) {
   		 adapter.handle(context);
   	 } else{
   		 Log.e(TAG,"Invalid Adapter.");
   	 }
   }
    
    /**
     * Takes effect on the next static handle call, which is the only place the value is parsed.
     */
    public static void setActiveSDK(String sdk) {
   	 	ACTIVE_SDK = sdk;
   }
    
    /**
     * スポットごとのSDK初期設定プリファレンスを返します.
     */
    protected SharedPreferences getSdkInitialPreference(Context context) {
    	AdstirView adstirView = adstirViewReference.get();
    	// The file name comes from the spot number, so each spot keeps its own network settings,
    	// keyed by network code (e.g. "3" or "10"). Mode 0 is private. Expects the view to still
    	// be reachable, since get() is used without a check.
    	return context.getSharedPreferences(AdstirUtil.getPreferenceSdkInitialKey(adstirView.getSpotNo()), 0);
    }
    
    /**
     * The result always has exactly seven keys: 2, 3, 4, 5, 7, 10 and 12. Each maps to 1 only when
     * the SDK marker class loads and the adapter can be constructed, else 0. For example, with the
     * SDK for code 2 missing, the map holds 2→0 and that adapter is never tried.
     */
    public static Map<Integer,Integer> getAdapterExist(AdstirView adstirView){
        Map<Integer,Integer> exist = new HashMap();

            if(classCheck("com.google.ads.AdView")){
                if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdMobAdapter", adstirView)){
                	exist.put(2,1);
                	Log.i("NETWORK_ADMOB","ExistSDK");
                }else{
                	exist.put(2,0);
                	Log.i("NETWORK_ADMOB","NotExistSDK");

                }
            }else{
            	exist.put(2,0);
            	Log.i("NETWORK_ADMOB","NotExistSDK");

            }
            
            if(classCheck("com.bribefen.adsta.AdView")){
                if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdstaAdapter", adstirView)){
                	exist.put(3,1);
                	Log.i("NETWORK_ADSTA","ExistSDK");
                }else{
                	exist.put(3,0);
                	Log.i("NETWORK_ADSTA","NotExistSDK");

                }
            }else{
            	exist.put(3,0);
            	Log.i("NETWORK_ADSTA","NotExistSDK");
            }
            
            if(classCheck("jp.co.nobot.libAdMaker.libAdMaker")){
                if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdMakerAdapter", adstirView)){
                	exist.put(4,1);
                	Log.i("NETWORK_ADMAKER","ExistSDK");
                }else{
                	exist.put(4,0);
                	Log.i("NETWORK_ADMAKER","NotExistSDK");
                }
            }else{
            	exist.put(4,0);
            	Log.i("NETWORK_ADMAKER","NotExistSDK");
            }
            if(classCheck("jp.Adlantis.Android.AdlantisView")){
                if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdLantisAdapter", adstirView)){
                	exist.put(5,1);
                	Log.i("NETWORK_ADLANTIS","ExistSDK");
                }else{
                	exist.put(5,0);
                	Log.i("NETWORK_ADLANTIS","NotExistSDK");
                }
            }else{
            	exist.put(5,0);
            	Log.i("NETWORK_ADLANTIS","NotExistSDK");

            }
            if(classCheck("com.bribefen.adserver.AdServerView")){
                if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdServerAdapter", adstirView)){
                	exist.put(7,1);
                	Log.i("NETWORK_ADSTIR","ExistSDK");
                }else{
                	exist.put(7,0);
                	Log.i("NETWORK_ADSTIR","NotExistSDK");
                }
            }else{
            	exist.put(7,0);
            	Log.i("NETWORK_ADSTIR","NotExistSDK");

            }
            if(classCheck("jp.co.cyberagent.AMoAdView")){
                if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AMoAdAdapter", adstirView)){
                	exist.put(12,1);
                	Log.i("NETWORK_AMOAD","ExistSDK");
                }else{
                	exist.put(12,0);
                	Log.i("NETWORK_AMOAD","NotExistSDK");
                }
            }else{
            	exist.put(12,0);
            	Log.i("NETWORK_AMOAD","NotExistSDK");

            }    
            if(classCheck("jp.co.imobile.android.AdView")){
                if(getNetworkAdapterExist("com.bribefen.adstir.adapters.I_MobileAdapter", adstirView)){
                	exist.put(10,1);
                	Log.i("NETWORK_I_MOBILE","ExistSDK");
                }else{
                	exist.put(10,0);
                	Log.i("NETWORK_I_MOBILE","NotExistSDK");
                }
            }else{
            	exist.put(10,0);
            	Log.i("NETWORK_I_MOBILE","NotExistSDK");

            }   
            return exist;
    }

	/**
	 * Follows the same steps as getNetworkAdapter, but discards the new adapter and only reports
	 * whether every step succeeded. Building the adapter still runs its constructor as a side
	 * effect.
	 */
	private static boolean getNetworkAdapterExist(String name, AdstirView adstirView) {

        Constructor constructor = null;
        Class adapterClass;
        // Starts true and is cleared by any instantiation or loading failure; a failed constructor
        // lookup returns false at once.
        boolean exist = true;


        try {
        	
       	 	adapterClass = Class.forName(name);
       	 	Class[] parameterTypes = new Class[2];
       	 	parameterTypes[0] = AdstirView.class;
        	parameterTypes[1] = Context.class;

        try {
           constructor = adapterClass.getConstructor(parameterTypes);
        } catch (SecurityException e) {
        	Log.e(TAG, "SecurityException", e);
        	return false;
        } catch (NoSuchMethodException e) {
         	Log.e(TAG, "NoSuchMethodException", e);
       	 	return false;
       	} catch (Exception e) {
        	Log.e(TAG, "getNetworkAdapterExistException", e);
       	 	return false;
       }

        try {
	       	 Object[] args = new Object[2];
	       	 args[0] = adstirView;
	       	 args[1] = context;
            constructor.newInstance(args);
        } catch (IllegalArgumentException e) {
        	Log.e(TAG, "IllegalArgumentException", e);
    	 	exist = false;
       } catch (InstantiationException e) {
        	Log.e(TAG, "InstantiationException", e);
    	 	exist = false;
       } catch (IllegalAccessException e) {
        	Log.e(TAG, "IllegalAccessException", e);
    	 	exist = false;
       } catch (InvocationTargetException e) {
        	Log.e(TAG, "InvocationTargetException", e);
    	 	exist = false;
       }
       } catch (ClassNotFoundException e) {
        	Log.e(TAG, "ClassNotFoundException", e);
   	 	exist = false;
      }
      return exist;
	}
	
	/**
	 * Class.forName either returns a class or throws, so exist ends true exactly when the class is
	 * on the classpath. The exception is dropped without logging.
	 */
	private static boolean classCheck(String className) {
        boolean exist = false;
		
        Class adViewClass = null;
        
        try{
            	adViewClass = Class.forName(className);
            	if(adViewClass != null){
            		exist = true; // SDK class exists
            	}
            }catch(ClassNotFoundException e){
            }
            
            return exist;
	}
    
}
