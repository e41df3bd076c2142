package im.getsocial.sdk.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is the entry point for hooking into UI customization. Here you can set images, change the text styling or
 * choose which animation style will be used.
 * All changes done with this class are reflected on currently displayed UI elements as well on the next ones.
 *
 */
public class Configuration {

	// Base path for images located in assets, bitmap images will be loaded based on this path and image name.
	// e.g. resulting path for an image with name "close" will be "/assets/getsocial/close.png"
	private static final String BASE_PATH_FOR_IMAGES = "/assets/getsocial/";

	private int layerType;
	private Map<String, Object> drawables;
	private Path basePathForImages;
	private int baseDesignWidth;
	private int scaleMode;
	private float scaleFactor;
	private Map<String, Dimension> dimensions;
	private Map<String, Float> aspectRatios;
	private int preferredWindowWidth;
	private int preferredWindowHeight;
	private Map<String, Boolean> flags;
	private Map<String, TextStyle> textStyles;
	private Map<String, Integer> animationStyles;


	public void clear()
	{
		this.animationStyles= new HashMap<String, Integer>();
		this.flags = new HashMap<String, Boolean>();
		this.aspectRatios = new HashMap<String, Float>();
		this.layerType = GetSocial.LAYER_TYPE_VIEW;
		this.baseDesignWidth = 294;
		this.scaleMode = 0;
		this.scaleFactor = 1.0f;
		this.preferredWindowWidth = 0;
		this.preferredWindowHeight = 0;
		this.dimensions = new HashMap<String, Dimension>();
		this.basePathForImages = new Path(BASE_PATH_FOR_IMAGES, true);
		this.drawables = new HashMap<String, Object>();
		this.textStyles = new HashMap<String, TextStyle>();

		DefaultConfiguration.load(GetSocial.getInstance().getApplicationContext());
	}



	/**
	 * Set whether UI elements will be shown/visible.
	 * @param id UI element identifier
	 * @param value Boolean state
	 */
	public void setFlag(String id, boolean value) {
		flags.put(id, value);
		onConfigurationChanged();
	}

	/**
	 * Gets UI element value.
	 * @param id Element identifier.
	 * @return Boolean representing visibility/state of element.
	 */
	public boolean getFlag(String id)
	{
		return flags.get(id) == null ? false : flags.get(id);
	}



	/**
	 * Set the layer type of UI elements
	 * @param layerType Layer type used for rendering UI elements
	 */
	public void setLayerType(int layerType) {
		this.layerType = layerType;
	}

	/**
	 * Get the layer type of UI elements
	 * @return Layer type used for rendering UI elements
	 */
	public int getLayerType() {
		return layerType;
	}



	/**
	 * Sets the base UI element dimension which UI elements are designed for.
	 * <p>
	 * This dimension will be used when performing scaling of UI elements. Any dimension set via setDimension and the
	 * built-in images will be scaled based on this dimension.
	 *
	 * @param baseDesignWidth The base UI element dimension which elements are designed for
	 */
	public void setBaseDesignWidth(int baseDesignWidth) {
		this.baseDesignWidth = baseDesignWidth;
		onConfigurationChanged();
	}

	/**
	 * Get the base design width.
	 * @return The base design width.
	 */
	public int getBaseDesignWidth() {
		return baseDesignWidth;
	}



	/**
	 * Set the scaling mode to be used when SDK is default UI elements are rendered
	 * when the device has non-default dpi.
	 * @param scaleMode Scaling mode
	 */
	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
		onConfigurationChanged();
	}

	/**
	 * Get the scaling mode to be used when SDK default UI elements are rendered on
	 * devices with non-default dpi.
	 * @return Scaling mode
	 */
	public int getScaleMode() {
		return scaleMode;
	}

	/**
	 * Set the factor to scale the dimensions UI elements
	 *
	 * @param scaleFactor Factor for dimension scaling
	 */
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		onConfigurationChanged();
	}

	/**
	 * Get the factor to scale the dimensions UI elements
	 *
	 * @return Factor for dimension scaling
	 */
	public float getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Set the aspect ratio of UI elements
	 *
	 * @param id Element identifier
	 * @param aspectRatio Aspect ratio
	 */
	public void setAspectRatio(String id, float aspectRatio) {
		aspectRatios.put(id, aspectRatio);
		onConfigurationChanged();
	}

	/**
	 * Get aspect ratio of UI element with given id.
	 * @param id Element identifier
	 * @return Aspect ratio of element
	 */
	public float getAspectRatio(String id) {
		return aspectRatios.get(id) == null ? 1 : aspectRatios.get(id);
	}



	/**
	 * Sets the preferred size of window UI elements with the specified width
	 * @param preferredWindowWidth The preferred size in pixels
	 */
	public void setPreferredWindowWidth(int preferredWindowWidth) {
		this.preferredWindowWidth = preferredWindowWidth;
		onConfigurationChanged();
	}

	/**
	 * Sets the preferred height of window UI elements in pixels
	 * @param preferredWindowHeight The preferred height in pixels
	 */
	public void setPreferredWindowHeight(int preferredWindowHeight) {
		this.preferredWindowHeight = preferredWindowHeight;
		onConfigurationChanged();
	}

	/**
	 * Sets dimension for UI element with given id.
	 * All dimensions set this way will be automatically scaled based on baseDesignWidth dimension
	 * and current screen density.
	 * @param id UI element identifier
	 * @param dimension Dimension value
	 */
	public void setDimension(String id, float dimension) {
		setDimension(id, dimension, false);
	}

	/**
	 * Sets dimension for UI element with given id.
	 * @param id UI element identifier
	 * @param dimension Dimension value
	 * @param prescaled True if dimension value is already scaled, False otherwise
	 */
	public void setDimension(String id, float dimension, boolean prescaled) {
		dimensions.put(id, new Dimension(dimension, prescaled));
		onConfigurationChanged();
	}

	/**
	 * Get the preferred width of window UI elements
	 * @return The preferred width of window UI elements
	 */
	public int getPreferredWindowWidth() {
		return preferredWindowWidth;
	}

	/**
	 * Get the preferred height of window UI elements
	 * @return The preferred height of window UI elements
	 */
	public int getPreferredWindowHeight() {
		return preferredWindowHeight;
	}

	/**
	 * Get dimension value for UI element with given id.
	 * The dimension value is already scaled based on the current screen density
	 * and baseDesignWidth value thus should be used as it is.
	 * @param id UI element id
	 * @return Dimension value for UI element with given id
	 */
	public int getDimension(String id, Utilities.Scaler scaler) {
		Dimension dimension = dimensions.get(id);
		return dimension == null ? 0 : (dimension.prescaled ? (int)dimension.dimension : scaler.scale(dimension.dimension));
	}



	/**
	 * Sets base path for images. This only makes sense when images reside in assets.
	 * When an image is requested based on id and no image for specified id is found in assets
	 * a path is calculated for that image by appending file extension and image identifier to
	 * this value.
	 * @param basePathForImages
	 */
	public void setBasePathForImages(String basePathForImages) {
		setBasePathForImages(basePathForImages, true);
	}

	public void setBasePathForImages(String basePathForImages, boolean pathResidesInApk) {
		if(!basePathForImages.endsWith("/")) {
			basePathForImages += "/";
		}
		this.basePathForImages = new Path(basePathForImages, pathResidesInApk);
		onConfigurationChanged();
	}

	/**
	 * Set the color to be used for UI elements with given id
	 * @param id UI element identifier
	 * @param color Color value in ARGB format: 0xAARRGGBB
	 */
	public void setColor(String id, int color ) {
		drawables.put(id, color);
		onConfigurationChanged();
	}

	/**
	 * Set the image resource to be used for UI element with given id.
	 * @param id UI element identifier
	 * @param resourceId Resource local to host application
	 */
	public void setImageResource(String id, int resourceId) {
		drawables.put(id, new ResourceId(resourceId));
		onConfigurationChanged();
	}

	/**
	 * Sets the image which will be used for UI element with given id
	 * @param id UI element identifier
	 * @param path Image path
	 */
	public void setImagePath(String id, String path) {
		setImagePath(id, path, true);
	}

	public void setImagePath(String id, String path, boolean residesInApk) {
		drawables.put(id, new Path(path, residesInApk));
		onConfigurationChanged();
	}

	/**
	 *
	 * @param id Element identifier
	 * @return The color of the ui element as ARGB value represented as 0xAARRGGBB
	 */
	public int getColor(String id)
	{
		Object object = drawables.get(id);
		return object != null && object instanceof Integer ? (Integer) object : 0;
	}

	/**
	 * Get drawable with given id.
	 * @param id Element identifier
	 * @return Drawable image
	 */
	public Drawable getDrawable(String id) {
		Object object = drawables.get(id);
		if(object instanceof Integer) {
			return new ColorDrawable((Integer)object);
		}

		Bitmap bitmap = getBitmap(id);
		if (bitmap != null)
		{
			return new BitmapDrawable(GetSocial.getInstance().getApplicationContext().getResources(), bitmap);
		}
		else
		{
			return new ColorDrawable(0);
		}
	}

	/**
	 * Get bitmap by given id.
	 * @param id Element identifier
	 * @return Element bitmap
	 */
	public Bitmap getBitmap(String id) {
		Object object = drawables.get(id);
		Bitmap bitmap = null;

		if (object instanceof ResourceId)
			return BitmapFactory.decodeResource(GetSocial.getController().getActivity().getResources(), ((ResourceId) object).resourceId);

		if (object instanceof Path) {
			Path path = (Path) object;
			if (path.pathResidesInApk)
				bitmap = Utilities.getBitmapFromAsset(path.path);
			else
				bitmap = Utilities.getBitmapFromPath(path.path, 0, 0, false);
		}

		else {
			String assetPath = basePathForImages.path + id + ".png";
			if (basePathForImages.pathResidesInApk)
				bitmap = Utilities.getBitmapFromAsset(assetPath);
			else
				bitmap = Utilities.getBitmapFromPath(assetPath, 0, 0, false);
		}

		if(bitmap == null) {
			// fall back to a transparent 1x1 bitmap
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			bitmap.setPixel(0, 0, Color.TRANSPARENT);
		}

		return bitmap;
	}


	/**
	 * Set the animation style for UI elements with given id (usually useful for windows)
	 * @param id UI element identifier
	 * @param animationStyle Animation style to be used
	 */
	public void setAnimationStyle(String id, int animationStyle) {
		animationStyles.put(id, animationStyle);
		onConfigurationChanged();
	}

	/**
	 * Get animation style of UI element with given id.
	 * @param id Element identifier
	 * @return Animation style of UI element
	 */
	public int getAnimationStyle(String id) {
		return animationStyles.get(id) == null ? 0 : animationStyles.get(id);
	}



	/**
	 * Set the text style of UI element with given id
	 * @param id Element identifier
	 * @param typeface Typeface to be used
	 * @param textSize Text size to be used
	 * @param textColor Text color to be used
	 */
	public void setTextStyle(String id, Typeface typeface, float textSize, int textColor) {
		setTextStyle(id, typeface, textSize, textColor, Color.TRANSPARENT, 0, 0, 0);
	}

	/**
	 * Set the text style of UI element with given id and outline (stroke) information
	 * @param id UI element identifier
	 * @param typeface Typeface to be used
	 * @param textSize Text size to be used
	 * @param textColor Text color to be used
	 * @param strokeColor Stroke color
	 * @param strokeWidth Stroke width
	 * @param strokeXOffset X offset of text shadow
	 * @param strokeYOffset Y offset of text shadow
	 */
	public void setTextStyle(String id, Typeface typeface, float textSize, int textColor, int strokeColor, float strokeWidth, float strokeXOffset, float strokeYOffset) {
		textStyles.put(id, new TextStyle(typeface, textSize, textColor, strokeColor, strokeWidth, strokeXOffset, strokeYOffset));
		onConfigurationChanged();
	}

	/**
	 * Sets the text style of UI element with given id
	 * @param id UI element identifier
	 * @param typefacePath Typeface path to be used
	 * @param textSize Text size to be used
	 * @param textColor Text color to be used
	 */
	public void setTextStyle(String id, String typefacePath, float textSize, int textColor) {
		setTextStyle(id, typefacePath, textSize, textColor, Color.TRANSPARENT, 0, 0, 0);
	}

	/**
	 * Set the text style of UI element with given id and outline (stroke) information
	 * @param typefacePath Typeface path to be used
	 * @param strokeColor Stroke color
	 * @param strokeWidth Stroke width
	 * @param strokeXOffset X offset of text shadow
	 * @param strokeYOffset Y offset of text shadow
	 */
	public void setTextStyle(String id, String typefacePath, float textSize, int textColor, int strokeColor, float strokeWidth, float strokeXOffset, float strokeYOffset) {
		textStyles.put(id, new TextStyle(typefacePath, textSize, textColor, strokeColor, strokeWidth, strokeXOffset, strokeYOffset));
		onConfigurationChanged();
	}

	/**
	 * Get text style of UI element with given id.
	 * @param id UI element identifier
	 * @return UI element text style
	 */
	public TextStyle getTextStyle(String id)
	{
		return textStyles.get(id);
	}



	/**
	 * Interface definition for a callback to handle changes in UI configuration
	 */
	public interface OnConfigurationChangedListener {
		void onConfigurationChanged(Configuration configuration);
	}

	private ArrayList<OnConfigurationChangedListener> onConfigurationChangedListeners = new ArrayList<OnConfigurationChangedListener>();

	public void addOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener) {
		onConfigurationChangedListeners.add(onConfigurationChangedListener);
	}

	public void removeOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener) {
		onConfigurationChangedListeners.remove(onConfigurationChangedListener);
	}

	private int transactionCounter;

	/**
	 * Begins a new transaction, transactions can be nested, {@code onConfigurationChanged} can only be called when the transactionCounter is zero (not started transactions)
	 */
	public void beginTransaction() {
		transactionCounter++;
	}

	/**
	 * Ends an existing transaction, transactions can be nested, {@code onConfigurationChanged} can only be called when the transactionCounter is zero (all transactions ended)
	 */
	public void endTransaction() {
		transactionCounter--;
		onConfigurationChanged();
	}

	private void onConfigurationChanged() {
		if(transactionCounter == 0) {
			for(OnConfigurationChangedListener onConfigurationChangedListener : onConfigurationChangedListeners) {
				onConfigurationChangedListener.onConfigurationChanged(this);
			}
		}
	}


	private class Dimension {
		private float dimension;
		private boolean prescaled;

		private Dimension(float dimension, boolean prescaled) {
			this.dimension = dimension;
			this.prescaled = prescaled;
		}
	}


	private class ResourceId
	{
		private int resourceId;

		private ResourceId(int resourceId)
		{
			this.resourceId = resourceId;
		}
	}


	private class Path
	{
		private String path;
		private boolean pathResidesInApk;

		public Path(String path, boolean pathResidesInApk)
		{
			this.path = path;
			this.pathResidesInApk = pathResidesInApk;
		}
	}

}
