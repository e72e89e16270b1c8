/*
 * Provides shared app services: fetching remote files and images into a disk cache named by the
 * MD5 of their URL, decoding and resizing bitmaps, and lazily building helpers such as the
 * variable store, purchase lists, sharing, socket binder and location listener. Most paths read
 * the cache directory from getVariableStore(), which returns null until setVariableStoreClass()
 * has registered a class, so registration must come first. Work on one URL is serialized by
 * synchronizing on a reference-counted lock object from acquireLock(), which must be paired with
 * releaseLock(). Static fields such as the lock map, products, purchases and image counters are
 * shared by every instance. Subclasses fill in behaviour through hooks such as serviceClass() and
 * gpsLocationListenerClass().
 */
package com.galdador.logger.Utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.galdador.interfaces.JobCallbackDelegate;
import com.libs.framworks.MyThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ImplemetationHolder{
		
	/**
	 * Product list that persists itself to preferences on save and orders entries by the natural
	 * order of their ids.
	 */
	public static class ROProducts extends MyArrayList<ROProduct> {
		private static final long serialVersionUID = 1L;
		
		@Override
		protected void save() {
			MyArrayList.saveToPref(this);
		}
		
		@Override
		public int compare(ROProduct obj1, ROProduct obj2) {
			return obj1.getId().compareTo(obj2.getId());
		}
	}
	
	
	/**
	 * Per-key lock object whose count tracks how many callers hold it; it starts at 1 because the
	 * first acquirer creates it.
	 */
	static class Locker{
		public Integer lockCount=1;
	}
	static HashMap<String, Locker> lockers = new HashMap<String, ImplemetationHolder.Locker>();
	/**
	 * Decrements the holder count and drops the entry when it reaches zero, so the map only holds
	 * keys in use. A key that is not present is ignored.
	 */
	static void releaseLock(String key){
		synchronized (lockers) {
			Locker l = lockers.get(key);
			if(l != null){
				l.lockCount--;
				if(l.lockCount==0){
					lockers.remove(key);
				}
			}
		}
	}
	/**
	 * Concurrent callers with the same key get the same Locker, so synchronizing on the result
	 * serializes work per key. Two threads on one URL: the first creates the entry with count 1,
	 * the second raises it to 2, and two releases bring it back to 0 and remove it.
	 */
	static Object acquireLock(String key){
		synchronized (lockers) {
			Locker l = lockers.get(key);
			if(l==null){
				l = new Locker();
				lockers.put(key,l);
			} else {
				l.lockCount++;
			}
			return l;
		}
	}
	
	public static TextToSpeech mTts;
	/**
	 * Maps the VariableStore class name to the Class to instantiate; only one store class is kept.
	 */
	protected static HashMap<String, Object> variableStoreClasses = new HashMap<String, Object>(); 
	boolean stopDataAccess = false;
	ROConfig roConfig = new ROConfig(this);
	static int loadedImageSize;
	static int loadedImageCount;
	static Purchase.Purchases purchases;
	static ROProducts products;
	VariableStore variableStore;
	HashMap<String, Purchase> purchasesToAdd;
	ShareApps shareApp;
	List<String> skus;
	SocketBinder socketBinder;
	static BaseLocationListener gpsLocationListener;
	
	public static Bitmap loadImageFile(File f, Integer width, Integer height, Boolean scaleToBound){
		return loadImageFile(f,width,height,scaleToBound, 1.0D);
	}
	
	/**
	 * With both sizes null or 0 the file is decoded at full size; otherwise the bounds are read
	 * first and a target size is fitted to the requested box keeping the aspect ratio.
	 */
	public static Bitmap loadImageFile(File f, Integer width, Integer height, Boolean scaleToBound, Double scale){
		FileInputStream is = null;
		Bitmap ret = null;
		width = (width==null)?0:width;
		height = (height==null)?0:height;
		Integer scaleDown = 1;
		try {
			try {
				is = new FileInputStream(f);
				String info="f.getAbsolutePath()="+f.getAbsolutePath();
				
				if(width==0 && height==0){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = scaleDown;
					options.inPurgeable = true;
					// inMutable only exists from API level 11.
					if (Utils.checkApiLevel(11)) {
						options.inMutable = true;
					}
					ret = BitmapFactory.decodeStream(is,null, options);
					info= "width = "+ret.getWidth()+" | height="+ret.getHeight();
					return ret;
				}else{
					BitmapFactory.Options option = new BitmapFactory.Options();
					
					// A bounds-only decode fills outWidth and outHeight without allocating pixels,
					// but it consumes the stream, hence the rewind below.
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is,null, option);
					Integer outHeight = option.outHeight;
					Integer outWidth = option.outWidth;
					// fit the image into the requested bounds, keeping its aspect ratio
					if (height == 0 || (width != 0 && (outWidth / (float)outHeight) > (width / (float)height))) {
						// Example: a 400x200 source into 100x100 has ratio 2.0 > 1.0, so height =
						// 100 / 400 * 200 = 50, giving 100x50.
						height = (int)(width / (float)outWidth * outHeight);
					} else {
						// Example: a 200x400 source into 100x100 is taller, so width = 100 / 400 *
						// 200 = 50, giving 50x100.
						width = (int)(height / (float)outHeight * outWidth);
					}
					option = Utils.getResizeOption(width , height, scale);
					// A FileInputStream shares its position with its channel, so this returns the
					// stream to the start for the real decode.
					is.getChannel().position(0);
					ret = BitmapFactory.decodeStream(is,null, option);
					// A cached file that exists but cannot be decoded is deleted, so later
					// exists() checks treat it as missing.
					if (ret == null && f.exists()) {
						f.delete();
						return null;
					}
	
					Integer[]wh = Utils.resizeBitmapBound(width , height, scaleToBound, option);
					// Scales to the size chosen by resizeBitmapBound and then recycles the
					// intermediate bitmap.
					Bitmap rets = Bitmap.createScaledBitmap(ret, wh[0], wh[1], true);
					
					ret.recycle();
					ret = null;
					return rets;
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * The reflective instantiation checks that the service class can be built with a public no-arg
	 * constructor; the service starts only when it is not running yet and an app context exists.
	 */
	private void startService(){
		if(serviceClass()!=null && !BaseService.isServiceStarted()){
			BaseService varService = null;
			try {
				varService = serviceClass().getConstructor().newInstance();
			} catch (Exception e) {
			}
			if(varService!=null && Utils.getAppContext()!=null){
				Intent server = new Intent(Utils.getAppContext(),serviceClass());
				Utils.getAppContext().startService(server);
			}
		}
	}
	
	protected Class<? extends BaseLocationListener> gpsLocationListenerClass(){
		return null;
	}
	
	/**
	 * Wraps a URL in the domain's /Others/ImageCache endpoint, passing the URL encoded plus
	 * optional sizes; a URL that already contains that path is returned unchanged so it is never
	 * wrapped twice. Example: "a/b.png" with width 100 and no height gives domain +
	 * "/Others/ImageCache?URL=a%2Fb.png&width=100".
	 */
	String buildImageCacheUrl(String org, Integer width, Integer height){
		if(org.indexOf("/Others/ImageCache")!=-1){
			return org;
		}
		try {
			String query = "";
			if(width!=null){
				query += "&width="+width;
			}
			if(height!=null){
				query += "&height="+height;
			}
			String encodeURL = URLEncoder.encode(org, "utf-8");
			String uriOut = getVariableStore().getDomain()
					+ "/Others/ImageCache?URL=" + encodeURL + query;
			return uriOut;
		} catch (Exception e) {
			e.printStackTrace();
			if(Utils.getDevelopMode()){
				Utils.toastText("getImageUrlForLinkingCache Error:"+"("+org+")", true);
			}
			// Null here makes readCachedBytes return null at once.
			return null;
		}
	}
	
	/**
	 * A later call replaces the class registered earlier.
	 */
	protected <T extends VariableStore> void setVariableStoreClass(Class<T> var){
		variableStoreClasses.put(VariableStore.class.getName(), var);
	}
	
	/**
	 * Looks in three tiers: the in-memory cache from Utils, then the file md5(uri) in the cache
	 * directory, then the network with 3-second timeouts. A network read is stored in both caches.
	 * Without network and without a cached copy, the result is null.
	 */
	byte[] readCachedBytes(String uri){
		if(TextUtils.isEmpty(uri)){
			return null;
		}
		
		byte[] bytes = Utils.getFileCache(uri);
		if(bytes != null){
			return bytes; 
		}
		
		String filename = Utils.md5(uri);
		File getFile = new File(getVariableStore().getCacheDir(), filename);
		
		if (getFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(getFile);
				try {
					bytes = getByteFromInputStream(fis);
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
				Utils.putFileCache(uri, bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(Utils.hasNetwork()){
				// Paired with resumeDownloadContent below, which is reached even when the download
				// fails because both failures are caught first.
				Utils.pauseDownloadContent();
				try {
					URL urlConnection = new URL(uri);
					URLConnection conn = urlConnection.openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					InputStream is = null;
					try {
						is = conn.getInputStream();
						bytes= getByteFromInputStream(is);
						Utils.putFileCache(uri, bytes);
						FileOutputStream os = new FileOutputStream(getFile);
						os.write(bytes);
						os.flush();
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.resumeDownloadContent();
			}
		}
		return bytes;
	}
	
	protected Class<? extends BaseService> serviceClass(){
		return BaseService.class;
	}
	
	public BaseDBAdaptor getBaseDbAdapter(){
		return null;
	}
	
	/**
	 * Fetches through the image cache endpoint, decodes, then re-encodes at quality 80 and keeps
	 * whichever bitmap reports fewer row bytes, recycling the other.
	 */
	public Bitmap getBitmapFromNetwork(String org, Integer width, Integer height) {
		String uri = buildImageCacheUrl(org,width,height);
		
		byte []bytes= readCachedBytes(uri);
		Bitmap bitmap = null;
		if(bytes != null){
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				ByteArrayInputStream in = new ByteArrayInputStream(bytes);
				
				bitmap = BitmapFactory.decodeStream(in, null, opt);
				String type = opt.outMimeType;
				type = type.toLowerCase();
				// Any MIME type containing "png" is re-encoded as PNG; anything else, such as
				// image/gif, becomes JPEG.
				Bitmap.CompressFormat format = (type.indexOf("png")==-1)?Bitmap.CompressFormat.JPEG:Bitmap.CompressFormat.PNG;
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(format, 80, out);
				Bitmap compressedBitMap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
				
				// Row bytes are bytes per row of the decoded bitmap, so this compares width and
				// pixel format, not compressed size.
				if(bitmap.getRowBytes() > compressedBitMap.getRowBytes()){
					bitmap.recycle();
					bitmap = compressedBitMap;
				}else{
					compressedBitMap.recycle();
				}
				
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads in 1 KB chunks until read returns -1; an IOException is rethrown unchecked and the
	 * stream is left open for the caller to close.
	 */
	public byte[] getByteFromInputStream(InputStream is){
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytes_read;

		while (true) {
			try {
				bytes_read = is.read(buffer);
				if (bytes_read == -1) {
					break;
				}
				bytestream.write(buffer, 0, bytes_read);

			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return bytestream.toByteArray();
	}
	
	public EncryptedCookie getCookieSecret() {
		return getVariableStore().getCookieSecret();
	}
	
	public File getFile(String uri) {
		return getFile(uri,"");
	}
	
	/**
	 * Downloads into the cache file only when it is absent, with a 1-second connect and 2-second
	 * read timeout. An empty or image extension is decoded and stored re-encoded as PNG; other
	 * types are copied byte for byte. The File is returned even if the download did not happen, so
	 * callers check exists(); an empty uri gives null.
	 */
	public File getFile(String uri, String ext) {
		if (TextUtils.isEmpty(uri))
			return null;
		
		// getFileFromCache takes the same key inside this block; the count is above zero, so it
		// gets this same Locker and Java monitors are reentrant.
		synchronized (acquireLock(uri)) {
			File getFile = getFileFromCache(uri, ext);
			if (!getFile.exists()) {
				if (Utils.hasNetwork()) {
					Utils.pauseDownloadContent();
					try {
						URL urlConnection = new URL(uri);
						URLConnection conn = urlConnection
								.openConnection();
						conn.setConnectTimeout(1000);
						conn.setReadTimeout(2000);
						FileOutputStream out = new FileOutputStream(getFile);
						InputStream is = null;
						try {
							if (TextUtils.isEmpty(ext)
									|| MimeTypeMap.getSingleton()
											.getMimeTypeFromExtension(ext)
											.indexOf("image") > -1) {
								is = conn.getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
								bitmap.recycle();
							} else {
								is = conn.getInputStream();
								byte[] b = new byte[4096];
								int len;
								while ((len = is.read(b)) != -1) {
									if (len > 0)
										out.write(b, 0, len);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Removes a partly written file so it is not later taken for a
							// complete cache entry.
							getFile.delete();
						} finally {
							try {
								out.close();
							} catch (Exception e) {
							}
							if (is != null) {
								try {
									is.close();
								} catch (Exception e) {
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					Utils.resumeDownloadContent();
				}
			}
			releaseLock(uri);
			return getFile;
		}
	}
	
	/**
	 * Runs the blocking getFile on a MyThread and reports its result or exception through the
	 * callback from that thread.
	 */
	public void getFile(final String uri, final String ext, final JobCallbackDelegate callback){
		MyThread t = new MyThread(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onComplete(getFile(uri, ext));
				} catch (Exception e) {
					callback.onError(e);
				}
			}
		});
		t.start();
	}
	
	public File getFileFromCache(String uri) {
		return getFileFromCache(uri, "");
	}
	
	/**
	 * Only builds the path md5(uri) plus an optional extension, e.g. "pdf" gives "<md5>.pdf"; it
	 * neither checks existence nor downloads.
	 */
	public File getFileFromCache(String uri, String ext) {
		if (TextUtils.isEmpty(uri))
			return null;
		
		synchronized (acquireLock(uri)) {
			String filename = Utils.md5(uri)+(TextUtils.isEmpty(ext)?"":"."+ext);
			File getFile = new File(getVariableStore().getCacheDir(), filename);
			releaseLock(uri);
			return getFile;
		}
	}

	public void getFileFromCache(String uri, JobCallbackDelegate callback){
		getFileFromCache(uri, "", callback);
	}

	public void getFileFromCache(final String uri, final String ext, final JobCallbackDelegate callback){
		MyThread t = new MyThread(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onComplete(getFileFromCache(uri, ext));
				} catch (Exception e) {
					callback.onError(e);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Created once by reflection and held in a static field; it stays null if the hook returns
	 * null or construction fails.
	 */
	public BaseLocationListener getGpsLocationListener() {
		if(gpsLocationListener==null && gpsLocationListenerClass()!=null){
			try {
				gpsLocationListener = gpsLocationListenerClass().getConstructor().newInstance();
			} catch (Exception e) {
			}
		}
		return gpsLocationListener;
	}
	
	/**
	 * Unlike getFile, this downloads whenever a network is present, overwriting any cached copy;
	 * the file is written as PNG only when the stream decodes to a bitmap. The path is returned
	 * either way.
	 */
	public File getImageFileFromNetwork(String uri) {
		if(TextUtils.isEmpty(uri)){
			return null;
		}
		synchronized (acquireLock(uri)) {
			String filename = Utils.md5(uri);
			File getFile = new File(getVariableStore().getCacheDir(), filename);
			
			if(Utils.hasNetwork()){
				Utils.pauseDownloadContent();
				try {
					URL urlConnection = new URL(uri);
					URLConnection conn = urlConnection
							.openConnection();
					conn.setConnectTimeout(1000);
					conn.setReadTimeout(2000);
					Bitmap bitmap = null;
					FileOutputStream out = null;
					InputStream is = null;
					try {
						is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						if(bitmap != null){
							out = new FileOutputStream(getFile);
							bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if(out != null)
								out.close();
						} catch (Exception e) {
						}
						try {
							if(is != null)
								is.close();
						} catch (Exception e) {
						}
						
						if(bitmap != null)
							bitmap.recycle();
						bitmap = null;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.resumeDownloadContent();
			}
			releaseLock(uri);
			return getFile;
		}
	}

	/**
	 * Each loaded bitmap adds to the static counters; size is rowBytes times height, so a 100x50
	 * bitmap at 4 bytes per pixel adds 20000.
	 */
	public Bitmap getImageFromNetwork(String url, Integer width, Integer height, Boolean scaleToBound, Double scale){
		File file = getImageFileFromNetwork(url);
		if (file != null) {
			if(file.exists()){
				Bitmap bitmap = loadImageFile(file, width, height, scaleToBound, scale);
				if(bitmap!=null){
					loadedImageCount +=1;
					int rowBytes = bitmap.getRowBytes();
					int height2 = bitmap.getHeight();
					loadedImageSize += rowBytes*height2;
					String logMsg = "ImageLoad Log url("+url+")";
					String logMsg2 = "ImageLoad Log LoadedImageCount("+loadedImageCount+") LoadedImageSize("+loadedImageSize+")";
				}
				return bitmap;
			}
		}
		return null;
	}
	
	public PendingIntent getNotificationAction(String action, String data) {
		return null;
	}
	
	/**
	 * When nothing is stored, a fresh empty list is returned but not kept, unlike getPurchases,
	 * which stores its new empty list.
	 */
	public ROProducts getProducts() {
		if(products == null){
			products = MyArrayList.getFromPref(ROProducts.class);
		}
		return products==null ? new ROProducts() : products;
	}
	
	public Purchase.Purchases getPurchases() {
		if(purchases == null){
			purchases = MyArrayList.getFromPref(Purchase.Purchases.class);
		}
		if(purchases==null){
			purchases = new Purchase.Purchases();
		}
		return purchases;
	}
	
	public HashMap<String, Purchase> getPurchasesToAdd() {
		if(purchasesToAdd==null){
			purchasesToAdd = new HashMap<String, Purchase>();
		}
		return purchasesToAdd;
	}
	
	public ROConfig getROConfig() {
		return roConfig;
	}
	
	public ShareApps getShareApp() {
		if(shareApp==null){
			shareApp = new ShareApps(this);
		}
		return shareApp;
	}
	
	public List<String> getSkus() {
		if(skus==null){
			skus = new ArrayList<String>();
		}
		return skus;
	}
	
	public SocketBinder getSocketBinder(){
		if(socketBinder==null){
			socketBinder= new SocketBinder(this);
		}
		return socketBinder;
	}
	
	/**
	 * Returns null until a store class is registered. The store is created once per instance under
	 * the class monitor via getRestoredCopy; newInstance needs a public no-arg constructor. On
	 * failure null is returned and the field stays null, so the next call tries again.
	 */
	public <T extends VariableStore> T getVariableStore(){
		if(!variableStoreClasses.containsKey(VariableStore.class.getName())){
			return null;
		}
		synchronized (getClass()) {
			try {
				if(variableStore == null){
					VariableStore store = (VariableStore) ((Class<T>)variableStoreClasses.get(VariableStore.class.getName())).newInstance();
					variableStore = store.getRestoredCopy(Utils.appContext);
				}
				return (T) variableStore;
			} catch (Exception e) {
				e.printStackTrace();
				String ex = ""+e;
				return null;
			}
		}
	}
	
	
	public void init(){
		startService();
		// Every uncaught exception on any thread is logged as "fatal" with the current time; any
		// earlier default handler is replaced, not chained.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				String msg = new StringBuilder("ThreadType : ").append(t.getClass().getName()).append("\nThreadName : ").append(t.getName()).append("\n").append(e.getMessage()).append(" : \n").append(Utils.ExceptionToString(e)).toString();
				ROLogger.addLog("fatal", e, new Date());
			}
		});
	}
	
	public boolean isStopDataAccess() {
		return stopDataAccess;
	}
	
	/**
	 * getFile downloads a missing file under the per-URL lock; decoding under the same lock keeps
	 * it from reading while another thread is writing that file.
	 */
	public Bitmap loadImageFromCache(String image, Integer width, Integer height, Boolean scaleToBound, Double scale){
		File file = getFile(image);
		if (file != null) {
			if(file.exists()){
				synchronized (acquireLock(image)) {
					Bitmap bitmap = loadImageFile(file, width, height, scaleToBound, scale);
					releaseLock(image);
					if(bitmap!=null){
						loadedImageCount +=1;
						int rowBytes = bitmap.getRowBytes();
						int height2 = bitmap.getHeight();
						loadedImageSize += rowBytes*height2;
						String logMsg = "ImageLoad Log url("+image+")";
						String logMsg2 = "ImageLoad Log LoadedImageCount("+loadedImageCount+") LoadedImageSize("+loadedImageSize+")";
					}
					
					return bitmap;
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears the cache directory, the app files directory and the WebView cache; needs a
	 * registered variable store.
	 */
	public void purgeCachedFile(){
		File cacheDir = getVariableStore().getCacheDir();
		Utils.delete(new File(cacheDir.getAbsolutePath()),true);
		File filesDir = Utils.getAppContext().getFilesDir();
		Utils.delete(filesDir,true);
		new WebView(Utils.getAppContext()).clearCache(true);
	}
	
	public BaseLocationListener registLocationListener(ILocationListener listener){
		if(getGpsLocationListener()!=null){
			getGpsLocationListener().registLocationListener(listener);
		}
		return getGpsLocationListener();
	}

	
	/**
	 * Each stored purchase whose developer payload is pending in purchasesToAdd is reported
	 * through addPurchase and then removed from the pending map, so it is reported only once.
	 */
	public void reportPurchases(){
		for(Purchase p : getPurchases().values()){
			if(getPurchasesToAdd().containsKey(p.getDeveloperPayload())){
				p.addPurchase(this);
				getPurchasesToAdd().remove(p.getDeveloperPayload());
			}
		}
	}
	
	/**
	 * Empty hooks for subclasses that send analytics.
	 */
	public void sendGAAppView(String appScreen){
	}
	
	public void sendGAEvent(String category, String action, String label, String value, long timeStamp){
	}
	
	/**
	 * These setters write static fields, so every instance sees the new list.
	 */
	public void setProducts(ROProducts products) {
		ImplemetationHolder.products = products;
	}
	
	public void setPurchases(Purchase.Purchases purchases) {
		ImplemetationHolder.purchases=purchases;
	}
	
	public void setSkus(List<String>skus) {
		this.skus=skus;
	}
	
	public void setStopDataAccess(boolean stopDataAccess) {
		this.stopDataAccess = stopDataAccess;
	}
	
	public void unRegistLocationListener(ILocationListener listener){
		if(getGpsLocationListener()!=null){
			getGpsLocationListener().unRegistLocationListener(listener);
		}
	}
}
