/*
 * Builds page effects from JSON descriptions and keeps them, together with the page-wide state
 * they share, in static fields. createEffect reads "effectType", constructs the matching
 * EffectModel subclass and calls its onCreate. Audio, Video, SlideShow, Button and WebView effects
 * are also indexed by id, which lets id-based calls such as PlayMedia or GotoSlideShowState reach
 * them later. One current media effect is tracked and paused or resumed with the activity
 * lifecycle, link URLs are routed by scheme to intents, page jumps or overlay effects, and thumb
 * downsamples bitmaps using the device density and an EGL-derived width limit. Because everything
 * is static, clearEffect or activityDestroy must run before another set of effects is built.
 */
package effect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.activity.R;
import com.activity.WebViewActivity;

import eps.component.flipper.FlipperItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import modle.ArticlePageAdapter;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectManager
{
	/**
	 * Effects handed to addRootEffect, in insertion order; onStartRootEffect starts them and
	 * clearEffect destroys them.
	 */
	private static ArrayList<EffectModel> rootEffects = new ArrayList<EffectModel>();
	/**
	 * Maps a type name to an id-keyed sparse array; only the five types passed to addEffectIds
	 * ever appear here.
	 */
	private static HashMap<String, SparseArray<EffectModel>> effectIds = new HashMap<String, SparseArray<EffectModel>>();
	private static FrameLayout flipperLayout, fullScreenFrame;
	/**
	 * Created lazily by getExecutor; activityDestroy drops the reference so the next call builds a
	 * new pool.
	 */
	private static ThreadPoolExecutor threadPoolExecutor = null;
	
	/**
	 * Returns null when creation is cancelled, when "effectType" is missing or empty, or when the
	 * type matches none of the branches. The checks are separate ifs, but the strings differ, so
	 * at most one branch runs. Some types also set global flags as a side effect: Standard sets
	 * unNeedBackgroundColor and standardBook, WebView clears needDeleteBg, and PDF does both.
	 * Those flags then stay set until showCellResetSomething.
	 */
	public static EffectModel createEffect(Context context, JSONObject json, FrameLayout parent, String basePath)
	{
		if(cancelCreateEffect)
			return null;
		
		String effectType = "";
		try
		{
			// A missing key throws JSONException, which is only logged; effectType stays empty and
			// the next check returns null.
			effectType = json.getString("effectType");
		}catch(JSONException e){e.printStackTrace();}
		if(effectType.contentEquals(""))
			return null;
		
		EffectModel effect = null;
		if(effectType.contentEquals("Standard"))
		{
			setUnNeedBackgroundColor(true);
			setIsStandardBook(true);
			effect = new StandardEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("Audio"))
		{
			effect = new AudioEffect(context, parent, json, basePath);
			addEffectIds(effect, "Audio");
		}
		if(effectType.contentEquals("Video"))
		{
			effect = new VideoEffect(context, parent, json, basePath);
			addEffectIds(effect, "Video");
		}
		if(effectType.contentEquals("ImageSequence"))
		{
			effect = new ImageSequenceEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("Parallax"))
		{
			effect = new ParallaxEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("Scroller"))
		{
			effect = new ScrollerEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("SlideShow"))
		{
			effect = new SlideShowEffect(context, parent, json, basePath);
			addEffectIds(effect, "SlideShow");
		}
		if(effectType.contentEquals("Button"))
		{
			effect = new ButtonEffect(context, parent, json, basePath);
			addEffectIds(effect, "Button");
		}
		if(effectType.contentEquals("WebView"))
		{
			setNeedDeleteBg(false);
			effect = new WebViewEffect(context, parent, json, basePath);
			addEffectIds(effect, "WebView");
		}
		if(effectType.contentEquals("FullScreenWebView"))
		{
			effect = new FullScreenWebView(context, parent, json, basePath);
		}
		if(effectType.contentEquals("Panorama"))
		{
			effect = new PanoramaEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("Hyperlink"))
		{
			effect = new HyperlinkEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("Group"))
		{
			effect = new GroupEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("StaticImage"))
		{
			effect = new StaticImageEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("DragDrop"))
		{
			effect = new DragDropEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("Scratch"))
		{
			effect = new ScratchEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("PDF"))
		{
			setUnNeedBackgroundColor(true);
			setNeedDeleteBg(false);
			effect = new PdfEffect(context, parent, json, basePath);
		}
		if(effectType.contentEquals("BlockedZone"))
		{
			effect = new BlockedZoneEffect(context, parent, json, basePath);
		}
		// Registration above uses the id read by the constructor, so the effect is already
		// findable through getEffect when its onCreate runs.
		if(effect != null)
			effect.onCreate();
		
		return effect;
	}
	
	/**
	 * When true, createEffect builds nothing; set through setCancelCreateEffect and cleared by
	 * showCellResetSomething.
	 */
	private static boolean cancelCreateEffect = false;
	/**
	 * Restores the per-page flags to their defaults: creation allowed, background colour wanted,
	 * background deletable, not a standard book. createEffect only moves these flags away from
	 * their defaults, so this must run before a new set of effects is built.
	 */
	public static void showCellResetSomething()
	{
		cancelCreateEffect = false;
		unNeedBackgroundColor = false;
		needDeleteBg = true;
		standardBook = false;
	}
	
	/**
	 * The bucket for a type is created on first use. An effect with id 0 is never stored, so it
	 * cannot be found by id, and a repeated id replaces the earlier entry.
	 */
	private static void addEffectIds(EffectModel effect, String type)
	{
		SparseArray<EffectModel> subEffect = effectIds.get(type);
		if(subEffect == null)
		{
			subEffect = new SparseArray<EffectModel>();
			effectIds.put(type, subEffect);
		}
		if(effect.id != 0)
			subEffect.put(effect.id, effect);
	}
	
	/**
	 * Returns null when the type has no bucket or the id is absent. Callers cast the result to a
	 * concrete class, so the type string must match the class that registered under it.
	 */
	public static EffectModel getEffect(String type, int id)
	{
		SparseArray<EffectModel> subEffect = effectIds.get(type);
		if(subEffect == null)
			return null;
		else
			return subEffect.get(id);
	}
	
	/**
	 * Hands back the live array held in the map, so changes made through it alter the registry.
	 */
	public static SparseArray<EffectModel> getEffect(String type)
	{
		SparseArray<EffectModel> subEffect = effectIds.get(type);
		if(subEffect == null)
			return null;
		else
			return subEffect;
	}
	
	/**
	 * Destroys the root effects, empties both registries and the button mapping, then drops the
	 * shared views. setFullScreenFrame(null) first removes every child of the old container.
	 * setCurrentMediaEffect(null) stops a current video, but it stops and drops a current audio
	 * only when that audio's getStopOnPageTurn is true. Otherwise the audio stays current after
	 * this call.
	 */
	public static void clearEffect()
	{
		for(int i=0; i<rootEffects.size(); i++)
			rootEffects.get(i).onDestroy();
		
		rootEffects.clear();
		effectIds.clear();
		
		SlideShow_StateIndex_Button.clear();
		
		setFullScreenFrame(null);
		setCurrentMediaEffect(null);
		setFlipperLayout(null);
		setEffectBgView(null);
		
		System.gc();
	}
	
	/**
	 * The first flag records at pause time whether media was playing; the second makes repeated
	 * pause or resume calls no-ops.
	 */
	private static boolean currentMediaEffectIsPlaying = false, currentActivityIsRunning = true;
	/**
	 * Acts only on the first pause. It remembers the playing state, pauses the current media, and
	 * strips autoplay from every registered video and audio so nothing starts while the activity
	 * is paused.
	 */
	public static void activityPause()
	{
		if(currentActivityIsRunning)
		{
			if(checkCurrentMediaEffectIsPlaying())
				currentMediaEffectIsPlaying = true;
			else
				currentMediaEffectIsPlaying = false;
			
			pauseCurrentMediaEffect();
			removeAllMediaEffectAutoPlay();
			currentActivityIsRunning = false;
		}
	}
	
	/**
	 * Restarts media only if it was playing at pause time. Autoplay removed during the pause is
	 * not restored here.
	 */
	public static void activityResume()
	{
		if(!currentActivityIsRunning)
		{
			if(currentMediaEffectIsPlaying)
				playCurrentMediaEffect();
			currentActivityIsRunning = true;
		}
	}
	
	/**
	 * Resets the lifecycle flags and drops the executor before clearing effects.
	 * destroyCurrentMediaEffect then releases an audio effect that clearEffect may have left
	 * current.
	 */
	public static void activityDestroy()
	{
		threadPoolExecutor = null;
		
		currentMediaEffectIsPlaying = false;
		currentActivityIsRunning = true;
		
		clearEffect();
		destroyCurrentMediaEffect();
	}
	
	/**
	 * A null effect is ignored.
	 */
	public static void addRootEffect(EffectModel effect)
	{
		if(effect != null)
			rootEffects.add(effect);
	}
	
	public static void onStartRootEffect()
	{
		for(int i=0; i<rootEffects.size(); i++)
			rootEffects.get(i).onStart();
	}
	
	public static void setEffectPause()
	{
		pauseCurrentMediaEffect();
	}
	
	/**
	 * Each entry is {slideshow id, state index, button id}; lookups scan the whole list.
	 */
	private static ArrayList<Integer[]> SlideShow_StateIndex_Button = new ArrayList<Integer[]>();
	public static void add_SlideShow_StateIndex_Button(int SlideshowID, int StateIndex, int ButtonID)
	{
		SlideShow_StateIndex_Button.add(new Integer[]{SlideshowID, StateIndex, ButtonID});
	}
	
	/**
	 * For every entry of the slideshow, the button is highlighted when its state index equals
	 * StateIndex and set normal otherwise. For example, with entries (5,0,11) and (5,1,12),
	 * setButtonState(5,1) makes button 11 normal and button 12 highlighted. A button that is not
	 * registered is skipped.
	 */
	public static void setButtonState(int SlideshowID, int StateIndex)
	{
		for(int i=0; i<SlideShow_StateIndex_Button.size(); i++)
		{
			Integer[] item = SlideShow_StateIndex_Button.get(i);
			if(SlideshowID == item[0])
			{
				ButtonEffect button = (ButtonEffect)getEffect("Button", item[2]);
				if(button != null)
				{
					if(StateIndex == item[1])
						button.setHighlightState();
					else
						button.setNormalState();
				}
			}
		}
	}
	
	/**
	 * Returns false when no slideshow with this id is registered; otherwise returns Goto's result.
	 */
	public static boolean GotoSlideShowState(int id, int State)
	{
		SlideShowEffect effect = (SlideShowEffect) getEffect("SlideShow", id);
		if(effect == null)
			return false;
		return effect.Goto(State);
	}
	
	public static void NextSlideShowState(int id)
	{
		SlideShowEffect effect = (SlideShowEffect) getEffect("SlideShow", id);
		if(effect != null)
			effect.Next();
	}
	
	public static void PrevSlideShowState(int id)
	{
		SlideShowEffect effect = (SlideShowEffect) getEffect("SlideShow", id);
		if(effect != null)
			effect.Prev();
	}
	
	public static void PlayMedia(int id)
	{
		PlayMedia(id, 0);
	}
	
	/**
	 * Video is looked up first, so if a video and an audio share an id only the video acts. time
	 * is passed only to video; audio play takes no time.
	 */
	public static void PlayMedia(int id, int time)
	{
		VideoEffect videoEffect = (VideoEffect) getEffect("Video", id);
		if(videoEffect != null)
		{
			videoEffect.play(time);
			return;
		}
		
		AudioEffect audioEffect = (AudioEffect) getEffect("Audio", id);
		if(audioEffect != null)
			audioEffect.play();
	}
	
	/**
	 * Uses the same video-then-audio lookup as PlayMedia.
	 */
	public static void PauseMedia(int id)
	{
		VideoEffect videoEffect = (VideoEffect) getEffect("Video", id);
		if(videoEffect != null)
		{
			videoEffect.pause();
			return;
		}
		
		AudioEffect audioEffect = (AudioEffect) getEffect("Audio", id);
		if(audioEffect != null)
			audioEffect.pause();
	}
	
	public static void StopMedia(int id)
	{
		VideoEffect videoEffect = (VideoEffect) getEffect("Video", id);
		if(videoEffect != null)
		{
			videoEffect.stop();
			return;
		}
		
		AudioEffect audioEffect = (AudioEffect) getEffect("Audio", id);
		if(audioEffect != null)
			audioEffect.stop();
	}
	
	public static void GotoUrl(Context context, String target, String url)
	{
		GotoUrl(context, target, url, null, null, null);
	}
	
	public static void GotoUrl(Context context, String target, String url, String basePath, FrameLayout parent, EffectModel parentEffect)
	{
		if(url.startsWith("action://close"))
		{
			CellManager.getInstance().getActivity().finish();
			return ;
		}
		else if(url.startsWith("openwin://") && url.endsWith(".mp4"))
			url = url.replace("openwin://", "videofile://");
		
		if(url.startsWith("http://") || url.startsWith("https://"))
		{
			setEffectPause();
			
			Intent intent;
			// "_blank" opens the link in an external viewer through ACTION_VIEW; any other target
			// opens it in WebViewActivity with the link in the "url" extra.
			if(target.contentEquals("_blank"))
			{
				Uri _url = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, _url);
			}
			else
			{
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
			}
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(url.startsWith("mailto:"))
		{
			// Everything after the first "mailto:", trimmed, becomes the single recipient.
			String email = url.replaceFirst("mailto:", "").trim();
			Intent data = new Intent(Intent.ACTION_SEND);    
			data.setType("plain/text");
			data.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(data);
		}
		else if(url.startsWith("navto://") || url.startsWith("jump://"))
		{
			String link = url.substring(url.indexOf(":") + 3);
			String[] args = link.split("#");
			if(args.length == 0)
				return ;
			String folderName = args[0];
			// Pads one- or two-digit folder names to three digits; longer names pass unchanged.
			if(folderName.length() == 1)
				folderName = "00" + folderName;
			if(folderName.length() == 2)
				folderName = "0" + folderName;
			int pageIndex = 0;
			// Converts the 1-based page number to a 0-based index. A non-numeric page part throws
			// NumberFormatException, which is not caught here.
			if(args.length > 1)
				pageIndex = Integer.parseInt(args[1]) - 1;
			
			String articleID = ArticlePageAdapter.getInstance().getArticleIdByFolderName(folderName);
			
			// The jump happens only while a flipper layout is set, and that layout must be a
			// FlipperItem.
			if(flipperLayout != null)
				((FlipperItem)flipperLayout).setPagebyArticleID(articleID, pageIndex);
		}
		else if(url.startsWith("action://") || url.startsWith("preview://"))
		{
			Activity activity = CellManager.getInstance().getActivity();
			
			Intent intent = new Intent();
			intent.putExtra("url", url);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
		else if((url.startsWith("videofile://") || url.startsWith("localvideo://")) && basePath != null && parent != null)
		{
			String path = url.replace("videofile://", "").replace("localvideo://", "");
			if(path.contentEquals(""))
				return ;
			File file = new File(basePath + path);
			// If the file is missing, the first path segment is dropped and the lookup retried.
			// For example, "book/media/a.mp4" is retried as "media/a.mp4". A single-segment path
			// gives up.
			if(!file.exists())
			{
				String[] msg = path.split("/");
				if(msg.length < 2)
					return ;
				path = path.replace(msg[0] + "/", "");
				file = new File(basePath + path);
				if(!file.exists())
					return ;
			}
			if(!file.isFile())
				return;
			
			JSONObject json = new JSONObject();
			try
			{
				// A frame already tagged with this path is reused, and its stored VideoEffect is
				// played again instead of creating a second player.
				FrameLayout videoFrame = (FrameLayout) parent.findViewWithTag(path);
				if(videoFrame != null)
				{
					VideoEffect videoEffect = (VideoEffect) videoFrame.getTag(R.id.tag_key);
					videoEffect.play(0);
				}
				else
				{
					json.put("effectType", "Video");
					json.put("frame", new JSONObject("{left:0,top:0,width:1,height:1}"));
					json.put("id", 0);
					// The path is spliced into single-quoted JSON text, so a quote in it makes
					// parsing fail; that JSONException is only logged. parentEffect must be
					// non-null because addSubEffects is called on it.
					json.put("properties", new JSONObject("{fullScreen:true,autoplay:true,autoplayDelay:0,clickEnabled:true,poster:'',repeats:false,showControl:true,filePath:'" + path + "'}"));
					
					videoFrame = createFrameLayout(context, 0, 0, 1, 1);
					VideoEffect videoEffect = new VideoEffect(context, videoFrame, json, basePath);
					parentEffect.addSubEffects(videoEffect);
					
					// Two tags are set: the plain tag holds the path for findViewWithTag, and
					// R.id.tag_key holds the effect for reuse.
					videoFrame.setTag(path);
					
					videoFrame.setTag(R.id.tag_key, videoEffect);
					parent.addView(videoFrame);
					
					// onCreate runs after the frame is attached to parent, and onStart follows it.
					videoEffect.onCreate();
					videoEffect.onStart();
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if(url.startsWith("openwin://") && basePath != null && parent != null)
		{
			String[] args = url.split("/");
			if(args.length < 3)
				return ;
			String filePath = args[args.length - 2] + "/" + args[args.length - 1];
			File file = new File(basePath + filePath);
			if(!file.exists())
				return ;
			JSONObject json = new JSONObject();
			try
			{
				json.put("effectType", "FullScreenWebView");
				json.put("frame", new JSONObject("{left:0,top:0,width:0,height:0}"));
				json.put("id", 0);
				json.put("properties", new JSONObject("{url:'" + filePath + "'}"));
				
				FullScreenWebView webViewEffect = new FullScreenWebView(context, parent, json, basePath);
				parentEffect.addSubEffects(webViewEffect);
				
				webViewEffect.onCreate();
				webViewEffect.showFullWebView();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if(url.startsWith("bookshelf://"))
		{
			// Bookshelf links are broadcast with action "BookShelf_Action" and the url extra, for
			// any registered receiver.
			Activity activity = CellManager.getInstance().getActivity();
			
			Intent BookShelf_Intent = new Intent();
			BookShelf_Intent.setAction("BookShelf_Action");
			BookShelf_Intent.putExtra("url", url);
			activity.sendBroadcast(BookShelf_Intent);
		}
	}
	
	/**
	 * Position is applied with setX/setY rather than margins. Passing -1 as a size gives
	 * MATCH_PARENT.
	 */
	public static FrameLayout createFrameLayout(Context context, int left, int top, int width, int height)
	{
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setX(left);
		frameLayout.setY(top);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		return frameLayout;
	}
	
	/**
	 * Same placement as createFrameLayout, applied to an existing frame by replacing its layout
	 * params.
	 */
	public static void settingFrameLayout(FrameLayout frameLayout, int left, int top, int width, int height)
	{
		frameLayout.setX(left);
		frameLayout.setY(top);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
	}
	
	/**
	 * FIT_XY stretches the image to the exact box, ignoring its aspect ratio.
	 */
	public static ImageView createImageView(Context context, int left, int top, int width, int height)
	{
		ImageView imageView = new ImageView(context);
		imageView.setX(left);
		imageView.setY(top);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
	
	/**
	 * 10 core threads, 10 s keep-alive. With an unbounded LinkedBlockingQueue the queue never
	 * fills, so the pool stays at its 10 core threads despite the maximum of 100.
	 */
	public static ThreadPoolExecutor getExecutor()
	{
		if(threadPoolExecutor == null)
			threadPoolExecutor = new ThreadPoolExecutor(10, 100, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		return threadPoolExecutor;
	}
	
	/*
	 * 照片過大時，會轉為縮圖來顯示
	 * path 是圖片的路徑
	 * width, height 是所要縮放的大小
	 * quality 是品質，1.0f 是代表與原圖一樣的品質
	 */
	public synchronized static Bitmap thumb(String path, final int width, final int height, final float quality, Bitmap.Config config)
	{
		// The method is synchronized on the class, so all thumb calls decode one at a time.
		FileInputStream fis = null;
		
		// A zero target size returns null before the file is touched.
		if(width == 0 || height == 0)
			return null;
		
		// quality scales the target size. For example, 1000x800 at quality 0.5 gives 500x400.
		int _width = (int)(width * quality);
		int _height = (int)(height * quality);
		
		// A landscape width is capped at the texture limit. For a portrait target the width is
		// scaled so the height would fit: 1500x3000 with a limit of 2038 gives a width of 1019.
		// Only _width is used after this point, and a square target takes neither branch.
		if(_width > _height && _width > OpenGLTextureMaxWidth)
			_width = OpenGLTextureMaxWidth;
		if(_width < _height && _height > OpenGLTextureMaxWidth)
			_width = _width * OpenGLTextureMaxWidth / _height;
		
		int imageWidth;
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inDither = false;
		options.inScaled = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = true;
		options.inTempStorage = new byte[128 * 1024];
		options.inPreferredConfig = config;
		
		// This bounds-only pass returns no bitmap; it only fills outWidth.
		Bitmap b = BitmapFactory.decodeFile(path, options);
		
		imageWidth = options.outWidth;
		
		// The width ratio is rounded to a sample size. For example, a 4000-pixel-wide image
		// against a width of 1019 gives a ratio of 3.93, so inSampleSize is 4. The second bounds
		// pass reads back the width the decoder reports for that sample size.
		float ratio = (float)imageWidth / (float)_width;
		int scale = Math.round(ratio);
		if(scale > 1)
		{
			options.inSampleSize = scale;
			BitmapFactory.decodeFile(path, options);
			imageWidth = options.outWidth;
		}
		
		options.inJustDecodeBounds = false;
		
		// Any remaining excess is removed by density scaling, with the image decoded at
		// inTargetDensity/inDensity. For example, density 320, imageWidth 1200 and _width 1019
		// give newDensity 376, which scales the width by 320/376 to about 1021. With DeviceDensity
		// still 0, no scaling happens.
		if(imageWidth > _width && DeviceDensity > 0)
		{
			int newDensity = DeviceDensity * imageWidth / _width;
			if(newDensity > DeviceDensity)
			{
				options.inDensity = newDensity; 
				options.inTargetDensity = DeviceDensity; 
			}
		}
		
		// If this decode throws, the exception is logged and b keeps the null from the bounds
		// pass.
		try
		{
			File file = new File(path);
			fis = new FileInputStream(file);
			b = BitmapFactory.decodeFileDescriptor(fis.getFD(),null,options);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		// The stream is closed whether or not decoding succeeded.
		if(fis != null)
		{
			try
			{
				fis.close();
			}catch(IOException e){e.printStackTrace();}
		}
		
		return b;
	}
	
	/**
	 * Uses ImgDefaultQuality (1.0) and ARGB_8888.
	 */
	public static Bitmap thumb(String path, final int width, final int height)
	{
		return thumb(path, width, height, ImgDefaultQuality, Bitmap.Config.ARGB_8888);
	}
	
	public static Bitmap thumb(String path, final int width, final int height, float quality)
	{
		return thumb(path, width, height, quality, Bitmap.Config.ARGB_8888);
	}
	
	public static Bitmap thumb(String path, final int width, final int height, Bitmap.Config config)
	{
		return thumb(path, width, height, ImgDefaultQuality, config);
	}
	
	/**
	 * Set to true by createEffect for Standard and PDF effects; reset by showCellResetSomething.
	 */
	private static boolean unNeedBackgroundColor = false;
	public static void setUnNeedBackgroundColor(boolean b)
	{
		unNeedBackgroundColor = b;
	}
	public static boolean getUnNeedBackgroundColor()
	{
		return unNeedBackgroundColor;
	}
	
	private static boolean standardBook = false;
	public static void setIsStandardBook(boolean b)
	{
		standardBook = b;
	}
	public static boolean getIsStandardBook()
	{
		return standardBook;
	}
	
	// describes the offset of the left of the book on this screen
	private static int PageLeftOffset = 0;
	public static void setPageLeftOffset(int Offset)
	{
		PageLeftOffset = Offset;
	}
	public static int getPageLeftOffset()
	{
		return PageLeftOffset;
	}
	// describes the offset of the top of the book on this screen
	private static int PageTopOffset = 0;
	public static void setPageTopOffset(int Offset)
	{
		PageTopOffset = Offset;
	}
	public static int getPageTopOffset()
	{
		return PageTopOffset;
	}
	
	/**
	 * Page size in pixels; createFullPageFrame places its frame with these values and the two page
	 * offsets.
	 */
	private static int PageWidth = 0, PageHeight = 0;
	// describes the width on this screen
	public static void setPageWidth(int Width)
	{
		PageWidth = Width;
	}
	public static int getPageWidth()
	{
		return PageWidth;
	}
	
	//describes the height on this screen
	public static void setPageHeight(int Height)
	{
		PageHeight = Height;
	}
	public static int getPageHeight()
	{
		return PageHeight;
	}
	
	/**
	 * Stays 0 until set.
	 */
	private static float PageScale = 0;
	public static void setPageScale(float PageScale)
	{
		EffectManager.PageScale = PageScale;
	}
	public static float getPageScale()
	{
		return PageScale;
	}
	
	/**
	 * Filled by setDeviceDensity from the display metrics, as is DeviceHeight.
	 */
	private static int DeviceWidth = 0;
	public static int getDeviceWidth()
	{
		return DeviceWidth;
	}
	public static void setDeviceWidth(int deviceWidth)
	{
		DeviceWidth = deviceWidth;
	}
	
	private static int DeviceHeight = 0;
	public static int getDeviceHeight()
	{
		return DeviceHeight;
	}
	public static void setDeviceHeight(int deviceHeight)
	{
		DeviceHeight = deviceHeight;
	}
	
	public static FrameLayout getFlipperLayout()
	{
		return flipperLayout;
	}
	public static void setFlipperLayout(FrameLayout flipperLayout)
	{
		EffectManager.flipperLayout = flipperLayout;
	}
	
	/**
	 * densityDpi recorded by setDeviceDensity; while it is 0, thumb skips density scaling.
	 */
	private static int DeviceDensity = 0;
	public static void setCancelCreateEffect(boolean cece)
	{
		cancelCreateEffect = cece;
	}
	
	public static int getDeviceDensity()
	{
		return DeviceDensity;
	}
	
	/**
	 * Cleared by createEffect for WebView and PDF effects; reset to true by
	 * showCellResetSomething.
	 */
	private static boolean needDeleteBg = true;
	public static void setNeedDeleteBg(boolean b)
	{
		needDeleteBg = b;
	}
	public static boolean getNeedDeleteBg()
	{
		return needDeleteBg;
	}
	
	private static View effectBgView = null;
	public static View getEffectBgView()
	{
		return effectBgView;
	}
	public static void setEffectBgView(View v)
	{
		effectBgView = v;
	}
	/**
	 * Removal is delayed by timer milliseconds through a Handler on the calling thread's Looper.
	 * It acts only if a background view is still set at that time, and that view's parent must be
	 * a ViewGroup.
	 */
	public static void removeEffectBgView(int timer)
	{
		new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(effectBgView != null)
				{
					((ViewGroup)effectBgView.getParent()).removeView(effectBgView);
					effectBgView = null;
				}
			};
		}.sendEmptyMessageDelayed(1, timer);
	}
	
	private static int currentArticleIndex = -1;
	public static void setCurrentArticleIndex(int currentArticleIndex)
	{
		EffectManager.currentArticleIndex = currentArticleIndex;
	}
	public static int getCurrentArticleIndex()
	{
		return currentArticleIndex;
	}
	
	/**
	 * Every child of the old container is removed before it is replaced, so open overlays do not
	 * survive the swap. A null argument is accepted.
	 */
	public static void setFullScreenFrame(FrameLayout fullScreenFrame)
	{
		if(EffectManager.fullScreenFrame != null)
			EffectManager.fullScreenFrame.removeAllViews();
		EffectManager.fullScreenFrame = fullScreenFrame;
	}
	
	/**
	 * The new frame consumes every touch, so views beneath it get none. The shared container must
	 * already be set, because the frame is added to it and the container is made visible. sign is
	 * the tag removeFullScreenFrame later uses to find the frame.
	 */
	public static FrameLayout createFullScreenFrame(Context context, int left, int top, int width, int height, String sign)
	{
		FrameLayout fullScreenFrame = createFrameLayout(context, left, top, width, height);
		fullScreenFrame.setTag(sign);
		fullScreenFrame.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		EffectManager.fullScreenFrame.addView(fullScreenFrame);
		EffectManager.fullScreenFrame.setVisibility(View.VISIBLE);
		return fullScreenFrame;
	}
	
	/**
	 * -1 for both sizes means MATCH_PARENT.
	 */
	public static FrameLayout createFullScreenFrame(Context context, String sign)
	{
		return createFullScreenFrame(context, 0, 0, -1, -1, sign);
	}
	
	public static FrameLayout createFullPageFrame(Context context, String sign)
	{
		return createFullScreenFrame(context, PageLeftOffset, PageTopOffset, PageWidth, PageHeight, sign);
	}
	
	/**
	 * Removes the frame tagged with sign; once the container has no children it is hidden with
	 * GONE.
	 */
	public static void removeFullScreenFrame(String sign)
	{
		if(fullScreenFrame == null)
			return;
		FrameLayout flipperLayout = (FrameLayout)fullScreenFrame.findViewWithTag(sign);
		if(flipperLayout != null)
			EffectManager.fullScreenFrame.removeView(flipperLayout);
		if(EffectManager.fullScreenFrame.getChildCount() == 0)
			EffectManager.fullScreenFrame.setVisibility(View.GONE);
	}
	
	/**
	 * Returns true only when the current media is a video in full-screen mode, after closing that
	 * full-screen view.
	 */
	public static boolean closeCurrentFullScreenVideo()
	{
		if(currentMediaEffect != null && currentMediaEffect.getEffectType().contentEquals("Video"))
		{
			VideoEffect videoEffect = (VideoEffect) currentMediaEffect;
			if(videoEffect != null && videoEffect.isFullScreenMode())
			{
				videoEffect.closeFullScreen();
				return true;
			}
		}
		return false;
	}
	
	private static EffectModel currentMediaEffect;
	public static EffectModel getCurrentMediaEffect()
	{
		return currentMediaEffect;
	}
	/**
	 * With no current media, the effect is simply taken. An equal effect changes nothing. A
	 * current video is stopped unless the new effect has the same id, and is always replaced. A
	 * current audio is stopped and replaced when the new effect is non-null, but a null replaces
	 * it only if getStopOnPageTurn is true; otherwise the audio keeps playing. A current effect of
	 * any other type is left in place.
	 */
	public static void setCurrentMediaEffect(EffectModel effect)
	{
		if(currentMediaEffect == null)
			currentMediaEffect = effect;
		else if(!currentMediaEffect.equals(effect))
		{
			if(currentMediaEffect.getEffectType().contentEquals("Video"))
			{
				// The null check comes first so effect.id is never read from null.
				if(effect == null || ((VideoEffect)currentMediaEffect).id != effect.id)
					((VideoEffect)currentMediaEffect).stop();
				currentMediaEffect = effect;
			}
			else if(currentMediaEffect.getEffectType().contentEquals("Audio"))
			{
				if(effect != null || ((AudioEffect)currentMediaEffect).getStopOnPageTurn())
				{
					((AudioEffect)currentMediaEffect).stop();
					currentMediaEffect = effect;
				}
			}
		}
	}
	/**
	 * Video is played from time 0, matching PlayMedia(id).
	 */
	public static void playCurrentMediaEffect()
	{
		if(currentMediaEffect != null)
		{
			if(currentMediaEffect.getEffectType().contentEquals("Video"))
				((VideoEffect)currentMediaEffect).play(0);
			if(currentMediaEffect.getEffectType().contentEquals("Audio"))
				((AudioEffect)currentMediaEffect).play();
		}
	}
	public static void pauseCurrentMediaEffect()
	{
		if(currentMediaEffect != null)
		{
			if(currentMediaEffect.getEffectType().contentEquals("Video"))
				((VideoEffect)currentMediaEffect).pause();
			if(currentMediaEffect.getEffectType().contentEquals("Audio"))
				((AudioEffect)currentMediaEffect).pause();
		}
	}
	public static boolean checkCurrentMediaEffect()
	{
		return currentMediaEffect != null;
	}
	/**
	 * Returns false when there is no current media or it is neither video nor audio.
	 */
	public static boolean checkCurrentMediaEffectIsPlaying()
	{
		if(currentMediaEffect != null)
		{
			if(currentMediaEffect.getEffectType().contentEquals("Video"))
				return ((VideoEffect)currentMediaEffect).isPlaying();
			if(currentMediaEffect.getEffectType().contentEquals("Audio"))
				return ((AudioEffect)currentMediaEffect).isPlaying();
		}
		return false;
	}
	/**
	 * Only audio gets release(); a current video is just dropped.
	 */
	public static void destroyCurrentMediaEffect()
	{
		if(currentMediaEffect != null)
		{
			if(currentMediaEffect.getEffectType().contentEquals("Audio"))
				((AudioEffect)currentMediaEffect).release();
			currentMediaEffect = null;
		}
	}
	
	/**
	 * The casts hold because these buckets only ever receive Video and Audio effects from
	 * createEffect.
	 */
	public static void removeAllMediaEffectAutoPlay()
	{
		SparseArray<EffectModel> effect;
		
		effect = effectIds.get("Video");
		if(effect != null)
		{
			for(int i=0; i<effect.size(); i++)
				((VideoEffect)effect.get(effect.keyAt(i))).removeAutoPlay();
		}
		
		effect = effectIds.get("Audio");
		if(effect != null)
		{
			for(int i=0; i<effect.size(); i++)
				((AudioEffect)effect.get(effect.keyAt(i))).removeAutoPlay();
		}
	}
	
	public static int[] getScreenResolution(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
	
	/**
	 * The scale is densityDpi/160 and +0.5 rounds. For example, 15 dp at 240 dpi gives 1.5 × 15 +
	 * 0.5 = 23 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
	    final float scale = dm.densityDpi/160f;
	    return (int) (dpValue * scale + 0.5f);
	}
	@SuppressWarnings("unused")
	public static int px2dip(Context context, float pxValue) {
	    DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
	    final float scale = dm.densityDpi/160f;
	    return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Must run before thumb can use density scaling and before the device width and height getters
	 * return real values.
	 */
	public static void setDeviceDensity(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		DeviceDensity = dm.densityDpi;
		
		int[] Resolution = getScreenResolution(context);
		setDeviceWidth(Resolution[0]);
		setDeviceHeight(Resolution[1]);
	}
	
	/**
	 * doInBackground runs the callback's work on a worker thread, and onPostExecute then runs on
	 * the UI thread.
	 */
	public static class EffectTask extends AsyncTask<Void, Void, Void>
	{
		EffectTaskCallback callback;
		public EffectTask(EffectTaskCallback callback)
		{
			this.callback = callback;
		}
		@Override
		protected Void doInBackground(Void... params) {
			callback.doInBackground();
			return null;
		}
		@Override
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			callback.onPostExecute();
		}
	}
	
	public static interface EffectTaskCallback
	{
		public void doInBackground();
		public void onPostExecute();
	}
	
	/**
	 * Runs on the shared pool rather than AsyncTask's default serial executor, so up to 10 tasks
	 * run at once.
	 */
	public static EffectTask runEffectTask(EffectTaskCallback callback)
	{
		EffectTask task = new EffectTask(callback);
		task.executeOnExecutor(EffectManager.getExecutor());
		
		return task;
	}
	
	/**
	 * The buffer is sized from available(), filled with a single read and decoded as UTF-8. Any
	 * exception is logged and an empty string returned.
	 */
	public static String ReadFile(String path)
	{
		String res="";
		try
		{
			FileInputStream fin = new FileInputStream(path);
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}catch(Exception e){e.printStackTrace();}
		return res;
	}
	
	/**
	 * Overwrites the file with the string encoded in the platform default charset. Returns true
	 * only when both the write and close succeed.
	 */
	public static boolean WriteFile(String path, String str)
	{
		try
		{
			FileOutputStream fout = new FileOutputStream(path);
			byte [] bytes = str.getBytes();
			fout.write(bytes);
			fout.close();
			return true;
		}catch(Exception e){e.printStackTrace();}
		return false;
	}
	
	/**
	 * ImgDefaultQuality is the quality used by the thumb overloads; 2048 is the texture limit used
	 * until setOpenGLTextureMaxWidth runs.
	 */
	private static float ImgDefaultQuality = 1.0f;
	private static int OpenGLTextureMaxWidth = 2048;
	/**
	 * Takes the largest EGL_MAX_PBUFFER_WIDTH across all configs, raises it to at least the
	 * current limit, caps it at 4096 and subtracts 10. For example, 8192 becomes 4086 and 1024
	 * becomes 2038. A second call starts from the reduced value, so 1024 would then give 2028.
	 */
	public static void setOpenGLTextureMaxWidth()
	{
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		int[] totalConfigurations = new int[1];
		// The first call, with a null list, only fetches the config count used to size the array
		// for the second call.
		egl.eglGetConfigs(display, null, 0, totalConfigurations);
		EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
		egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);
		int[] textureSize = new int[1];
		int maximumTextureSize = 0;
		for(int i=0; i<totalConfigurations[0]; i++)
		{
			egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
			if (maximumTextureSize < textureSize[0])
				maximumTextureSize = textureSize[0];
		}
		egl.eglTerminate(display);
		
		OpenGLTextureMaxWidth = Math.min(4096, Math.max(maximumTextureSize, OpenGLTextureMaxWidth));
		OpenGLTextureMaxWidth -= 10;
	}
	public static int getOpenGLTextureMaxWidth()
	{
		return OpenGLTextureMaxWidth;
	}
}
