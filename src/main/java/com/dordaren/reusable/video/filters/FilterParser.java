/*
 * Turns filter-pack JSON into filter descriptions, and later turns those descriptions into a chain
 * of GPU effects. Pack text comes from one of two places: an app asset (loadFilters), or the
 * SharedPreferences file "BBCAddonPacks" (loadInstalledFilters). In that file, key
 * "installedFilterPacks" holds a comma-separated pack list and each pack name keys its own JSON.
 * Both paths end in loadFiltersJson, which reads each listed filter file, maps every processor to
 * a FilterItem.FilterConfig, appends the pack's list to the shared AppUtils.filtersList under the
 * static lock and hands it to the listener. effectsFromConfig takes one filter's config list and
 * builds Effect objects in the same order, mapping the stored numbers into the ranges each effect
 * is given.
 */
package com.dordaren.reusable.video.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.dordaren.reusable.model.FilterItem;
import com.dordaren.reusable.ui.FilterLayoutAdapter;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.JSONParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import me.frontback.gpueffect.common.BitmapTexture;
import me.frontback.gpueffect.common.Effect;
import me.frontback.gpueffect.effects.TwoInputEffect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without an instance and the lock below is a
 * single object shared by every thread in the process.
 */
public class FilterParser {

    // -------------
    // Lock Related
    // -------------

    public static ReentrantLock lock = new ReentrantLock();

    /**
     * Blocks until the calling thread holds the shared lock; loadFiltersJson holds it only around
     * its append to AppUtils.filtersList. The lock is reentrant, so a thread may call this again
     * while holding it, but each call must be matched by exactly one releaseLock before other
     * threads can enter.
     */
    public static void getLock() {
        lock.lock();
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does not
     * hold the lock, so this must follow getLock on the same thread.
     */
    public static void releaseLock() {
        lock.unlock();
    }

    // -------------
    // Static Tags
    // -------------

    public static final String CUSTOM_PATH_PREFIX = "filters/custom/";
    /**
     * Lookup-image file names from the JSON are prefixed with this folder, and custom-processor
     * thumbnails with CUSTOM_PATH_PREFIX above; both are joined by plain concatenation, so each
     * prefix keeps its trailing slash.
     */
    public static final String ORIGINALFILER_PATH_PREFIX = "filters/original/";

    // Generic tags
    public static final String TAG_NORMAL = "normal";
    /**
     * TAG_NORMAL and TAG_SOFT double as blend-mode names in effectsFromConfig, compared ignoring
     * case next to literal names such as "overlay" and "multiply".
     */
    public static final String TAG_SOFT = "soft";

    // Filter tags
    public static final String TAG_A = "a";
    /**
     * Keys a, r, g and b name the integer channels of a color object, which effectsFromConfig
     * divides by 255, and r, g and b also name the three arrays inside a histMap object.
     */
    public static final String TAG_R = "r";
    public static final String TAG_G = "g";
    public static final String TAG_B = "b";
    public static final String TAG_ALPHA = "alpha";
    public static final String TAG_INTENSITY = "intensity";
    public static final String TAG_BRIGHTNESS = "brightness";
    public static final String TAG_CONTRAST = "contrast";
    public static final String TAG_SATURATION = "saturation";
    public static final String TAG_WARMTH = "warmth";
    /**
     * JSON keys are looked up exactly as spelled in these constants, while processor names read
     * from "name" are compared against them ignoring case.
     */
    public static final String TAG_BLENDMODE = "blendMode";
    public static final String TAG_COLOR = "color";
    public static final String TAG_COLORS = "colors";
    public static final String TAG_SHAPE = "shape";
    public static final String TAG_SHAPEMODE = "shapeMode";
    public static final String TAG_AMOUNT = "amount";
    public static final String TAG_ANGLE = "angle";
    public static final String TAG_VALUE = "value";
    public static final String TAG_NOISE = "noise";
    public static final String TAG_ENTRIES = "entries";
    /**
     * In a colorMatrixTransform operation that has entries, the gain number is stored in the
     * operations map under this one shared key rather than under the operation's own name.
     */
    public static final String TAG_GAIN = "gain";
    public static final String TAG_DSX = "dsx";
    public static final String TAG_DSY = "dsy";
    public static final String TAG_DX = "dx";
    public static final String TAG_DY = "dy";
    public static final String TAG_FSCALE = "fScale";
    public static final String TAG_TYPE = "type";
    public static final String TAG_XCENTER = "xCenter";
    public static final String TAG_YCENTER = "yCenter";
    public static final String TAG_LOCATION = "location";
    public static final String TAG_SCALE = "scale";
    public static final String TAG_SCALING = "scaling";
    public static final String TAG_VIGNETTE = "vignette";
    public static final String TAG_VIGNETTESHAPE = "vignetteShape";
    public static final String TAG_VIGNETTESCALE = "vignetteScale";
    public static final String TAG_GRADIENTSHAPE = "gradientShape";
    public static final String TAG_GRADIENT = "gradient";
    public static final String TAG_GRADIENTMAP = "gradientMap";
    /**
     * Operation name whose entries effectsFromConfig turns into a color matrix plus an offset; it
     * reads twelve values from that list.
     */
    public static final String TAG_HARDSET = "hardSet";
    public static final String TAG_INVERTGRADIENT = "invertGradient";
    public static final String TAG_FLARE = "flare";
    public static final String TAG_GRADIENTFLARE = "gradientFlare";
    public static final String TAG_GRADIENTVARIABLE = "gradientVariable";
    public static final String TAG_INTENSITYMAP = "intensityMap";
    public static final String TAG_MEDIUMSHARP = "mediumSharp";
    public static final String TAG_HISTMAP = "histMap";
    public static final String TAG_SHARPNESS = "sharpness";
    public static final String TAG_HISTOGRAMMAPPING = "histogramMapping";
    public static final String TAG_PARAMETERS = "parameters";
    public static final String TAG_BLENDWITHCOLOR = "blendWithColor";
    public static final String TAG_ADJUSTMENTS = "adjustments";
    /**
     * Processors with this name are accepted and produce no config and no log line.
     */
    public static final String TAG_LEGACYPROCESSOR = "legacyProcessor";
    public static final String TAG_NAME = "name";
    public static final String TAG_AVERAGE = "average";

    // BBC stuff
    public static final String TAG_LOOKUPIMAGE = "lookupImage";
    public static final String TAG_OPACITY = "opacity";
    public static final String TAG_OPACITIES = "opacities";
    public static final String TAG_LEGACYNAME = "legacyName";
    public static final String TAG_ICONIMAGE = "iconImage";
    public static final String TAG_IMAGELOOKUPFILE = "imageLookupFile";
    public static final String TAG_VIDEOLOOKUPFILE = "videoLookupFile";
    public static final String TAG_GAMMA = "gamma";
    public static final String TAG_COLORMATRIXTRANSFORM = "colorMatrixTransform";
    public static final String TAG_OPERATIONS = "operations";
    public static final String TAG_OPERATION = "operation";
    /**
     * Both customThumbnail and additiveFilter are read from the top level of a filter file, not
     * from its processor, and only when that file has a custom_* processor.
     */
    public static final String TAG_CUSTOMTHUMBNAIL = "customThumbnail";
    public static final String TAG_ADDITIVEFILTER = "additiveFilter";

    // Custom Filters
    public static final String TAG_CUSTOM_BRIGHTNESS = "custom_brightness";
    /**
     * Each custom_* processor name yields a config with no parameters of its own;
     * effectsFromConfig turns it into a matching custom effect built without settings.
     */
    public static final String TAG_CUSTOM_CONTRAST = "custom_contrast";
    public static final String TAG_CUSTOM_EXPOSURE = "custom_exposure";
    public static final String TAG_CUSTOM_FADE = "custom_fade";
    public static final String TAG_CUSTOM_HIGHLIGHTS = "custom_highlights";
    public static final String TAG_CUSTOM_SATURATION = "custom_saturation";
    public static final String TAG_CUSTOM_SHADOWS = "custom_shadows";
    public static final String TAG_CUSTOM_STRUCTURE = "custom_structure";
    public static final String TAG_CUSTOM_VIGNETTE = "custom_vignette";
    public static final String TAG_CUSTOM_WARMTH = "custom_warmth";
    public static final String TAG_CUSTOM_SHARPEN = "custom_sharpen";

    // Filter pack tags
    public static final String TAG_FILTERNAME = "filterName";
    /**
     * Keys of the pack header: loadFiltersJson requires filterName, filterId, iconImage,
     * groupColor, textColor, groupExpanded and path, and each element of the filters array needs a
     * filename.
     */
    public static final String TAG_FILTERID = "filterId";
    public static final String TAG_GROUPCOLOR = "groupColor";
    public static final String TAG_TEXTCOLOR = "textColor";
    public static final String TAG_GROUPEXPANDED = "groupExpanded";
    public static final String TAG_PATH = "path";
    public static final String TAG_FILTERS = "filters";
    public static final String TAG_FILENAME = "filename";
    /**
     * Keys inside each filter file: identifier and displayName name the filter, and processors
     * lists its steps in the order they are applied.
     */
    public static final String TAG_PROCESSORS = "processors";
    public static final String TAG_DISPLAYNAME = "displayName";
    public static final String TAG_IDENTIFIER = "identifier";


    /**
     * Callback for pack loading. onLoadedFilter runs once for each pack whose JSON text parsed,
     * even when a later key was missing and only part of the list was built. onError runs when the
     * pack text is missing or does not parse. onCompleted is called only by loadInstalledFilters,
     * once after every registered pack.
     */
    public interface FilterParseListener {

        void onLoadedFilter(ArrayList<FilterLayoutAdapter.FilterDictionary> iconDict);
        void onError();
        void onCompleted();
    }

    /**
     * Reports whether any pack name is registered. It checks only the list string, not whether
     * each pack's JSON is still stored, so loadInstalledFilters can still deliver nothing after
     * this returns true.
     */
    public static boolean hasSavedFilters(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "BBCAddonPacks", Context.MODE_PRIVATE);

        String filterPacks = prefs.getString("installedFilterPacks", "");
        if(filterPacks.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * Loads one pack from an asset file and parses it with an empty pack name, so a filter file
     * not found among the assets is then looked for directly under the files directory with an
     * empty folder segment. This path never calls onCompleted.
     */
    public static void loadFilters(Context context, String fileName, FilterParseListener listener) {

        Log.v("FilterParser", "loadFilters");

        // Only a null result counts as a failure here; text that is present but not valid JSON is
        // caught by loadFiltersJson, which also reports onError.
        String json = AppUtils.loadJSONFromAsset(context,fileName);
        if (json == null) {
            if (listener != null)
                listener.onError();
            return;
        }

        loadFiltersJson(context, "", json, listener);

    }

    /**
     * Parses every registered pack in list order. Example: installedFilterPacks "packA,packB"
     * makes two loadFiltersJson calls with the JSON stored under keys "packA" and "packB", then
     * one onCompleted.
     */
    public static void loadInstalledFilters(Context context, FilterParseListener listener) {

        Log.v("FilterParser", "loadInstalledFilters");

        SharedPreferences prefs = context.getSharedPreferences(
                "BBCAddonPacks", Context.MODE_PRIVATE);

        String filterPacks = prefs.getString("installedFilterPacks", "");
        ArrayList<String> filterPackList = null;
        // Handled apart because "".split(",") returns one empty string, which would otherwise be
        // looked up as a pack name.
        if(filterPacks.isEmpty()) {
            filterPackList = new ArrayList<>();
        } else {
            String packs[] = filterPacks.split(",");
            filterPackList = new ArrayList<String>(Arrays.asList(packs));
        }

       ArrayList<String> packToRemove = new ArrayList<>();

        // loadFiltersJson may call removeInstalledFilter, which rewrites the stored list; this
        // loop walks its own local copy, so a removal only affects the next load.
        for (String filterPack:filterPackList) {
            String filterPackStr = prefs.getString(filterPack,"");
            // A listed pack with no stored JSON is skipped without onError and without being
            // dropped from the list.
            if (filterPackStr == null || filterPackStr.isEmpty()) {
            } else {

                loadFiltersJson(context, filterPack, filterPackStr, listener);
            }

        }

        // Sent after the loop whatever each pack's outcome, including when no pack is registered
        // at all.
        if (listener != null)
            listener.onCompleted();
    }

    /**
     * Drops a pack name from the comma-separated list and commits synchronously; this method does
     * not touch the pack's own JSON key or any files. ArrayList.remove removes the first match
     * only, so "a,b,a" minus "a" becomes "b,a". When the last name goes, an empty string is
     * stored, which hasSavedFilters reads as no packs.
     */
    public static void removeInstalledFilter(Context context, String filtername) {
        SharedPreferences prefs = context.getSharedPreferences(
                "BBCAddonPacks", Context.MODE_PRIVATE);

        String filterPacks = prefs.getString("installedFilterPacks", "");
        ArrayList<String> filterPackList = null;
        if(filterPacks.isEmpty())
            filterPackList = new ArrayList<>();
        else {
            String packs[] = filterPacks.split(",");
            filterPackList = new ArrayList<String>(Arrays.asList(packs));
        }

        if (filterPackList.contains(filtername))
            filterPackList.remove(filtername);

        String newList = TextUtils.join(",",filterPackList);
        final SharedPreferences.Editor edit = prefs.edit();

        edit.putString("installedFilterPacks",newList);
        edit.commit();
    }

    /**
     * Builds the list for one pack: index 0 is the header entry, index 1 the "None" entry, and
     * each filter file that loads adds one entry after them in array order. A JSONException or any
     * other exception stops parsing at that point and is only printed; the list built so far is
     * still appended to AppUtils.filtersList and sent to onLoadedFilter.
     */
    public static void loadFiltersJson(final Context context, final String filterpack, final String filtersJson, FilterParseListener listener) {

        Log.v("FilterParser", "loadFiltersJson");

        JSONParser jsonParser = new JSONParser();

        // Unparsable pack text ends here with onError, and nothing is appended to
        // AppUtils.filtersList.
        JSONObject jsonObject = jsonParser.getJSONFromString(filtersJson);
        if (jsonObject == null) {
            if (listener != null)
                listener.onError();
            return;
        }

        ArrayList<FilterLayoutAdapter.FilterDictionary> filters = new ArrayList<>();

        try {

            // Loads Filter Pack main Header
            String mainFilterName = jsonObject.getString(TAG_FILTERNAME);
            // Each header key is read with getString, which throws when the key is absent; the
            // catch below then publishes an empty list, since nothing has been added yet.
            String mainfilterid = jsonObject.getString(TAG_FILTERID);
            String mainiconImage = jsonObject.getString(TAG_ICONIMAGE);
            String mainGroupColor = jsonObject.getString(TAG_GROUPCOLOR);
            String mainTextColor = jsonObject.getString(TAG_TEXTCOLOR);
            String mainGroupExpanded = jsonObject.getString(TAG_GROUPEXPANDED);
            String mainPath = jsonObject.getString(TAG_PATH);
            FilterLayoutAdapter.FilterDictionary entry = new FilterLayoutAdapter.FilterDictionary();
            entry.put(TAG_FILTERNAME, mainFilterName);
            entry.put(TAG_FILTERID, mainfilterid);
            // The icon path is path plus iconImage by plain concatenation, so path must end in a
            // slash: "filters/pack/" and "icon.png" give "filters/pack/icon.png". For installed
            // packs it is overwritten below once a filter file is found in the files directory.
            entry.put(TAG_ICONIMAGE,mainPath + mainiconImage);
            entry.put(TAG_GROUPCOLOR, mainGroupColor);
            entry.put(TAG_TEXTCOLOR, mainTextColor);
            entry.put(TAG_GROUPEXPANDED, mainGroupExpanded);
            entry.put(TAG_PATH, mainPath);

            // The header entry is added before any filter so it always sits at index 0, even when
            // parsing fails after this point.
            filters.add(entry);

            // Adds the "None" filter
            FilterLayoutAdapter.FilterDictionary noneEntry = new FilterLayoutAdapter.FilterDictionary();
            // This entry gets no filterConfigs key, unlike the filter entries added below.
            noneEntry.put("packIdentifier","");
            noneEntry.put("filterGroup",mainFilterName);
            noneEntry.put("filterId","none");
            noneEntry.put("filterName","None");

            filters.add(noneEntry);

            // Loads each filter
            JSONArray filterGroup = jsonObject.getJSONArray(TAG_FILTERS);
            // Each filter entry names one JSON file relative to the pack's path; a missing
            // filename throws and ends the whole pack parse, not just this filter.
            for (int i = 0; i < filterGroup.length(); i++) {
                JSONObject c = filterGroup.getJSONObject(i);
                String filename = c.getString(TAG_FILENAME);

                // Each filter file is first looked for as an asset at path plus filename. When the
                // parser gives null, it is read from the files directory instead: pack "packA" and
                // "f1.json" give <filesDir>/packA/f1.json.
                String json = AppUtils.loadJSONFromAsset(context,mainPath + filename);
                JSONObject jItem = jsonParser.getJSONFromString(json);
                if (jItem == null) {

                    AppUtils.removeTrailingSlash(mainPath);
                    json = AppUtils.loadJSONFromFile(context,context.getFilesDir() + "/" + filterpack + "/" + filename);
                    jItem = jsonParser.getJSONFromString(json);
                    // When neither source parses, the pack is removed from installedFilterPacks
                    // and this filter is skipped; later filters of the same pack are still tried,
                    // and the entries gathered so far are still published on this run.
                    if (jItem == null) {
                        removeInstalledFilter(context, filterpack);
                        continue;
                    }
                    // Repoints the header icon, which is already in the list, to the copy in the
                    // files directory, since this pack's files were found there.
                    entry.put(TAG_ICONIMAGE,context.getFilesDir() + "/" + filterpack + "/" + mainiconImage);
                }

                FilterLayoutAdapter.FilterDictionary filterInfo = new FilterLayoutAdapter.FilterDictionary();

                // Ids are the lowercased "<pack name>.<identifier>": pack "Retro" and identifier
                // "Warm2" give "retro.warm2". Two files with the same identifier in one pack
                // therefore share one id.
                String filterIdentifier = (mainFilterName + "." + jItem.getString(TAG_IDENTIFIER)).toLowerCase();
                String filterName = jItem.getString(TAG_DISPLAYNAME);

                filterInfo.put("packIdentifier","");
                filterInfo.put("filterGroup",mainFilterName);
                filterInfo.put("filterId",filterIdentifier);
                filterInfo.put("filterName",filterName);


                // Configs keep the processors' array order, which effectsFromConfig follows when
                // it builds effects.
                List<FilterItem.FilterConfig> filterConfigs = new ArrayList<FilterItem.FilterConfig>();

                JSONArray processors = jItem.getJSONArray(TAG_PROCESSORS);
                for (int f = 0; f < processors.length(); f++) {

                    JSONObject processor = processors.getJSONObject(f);
                    // Processor names are compared ignoring case; a name matching none of the
                    // branches is logged and skipped, and the filter is still added.
                    String filterType = processor.getString(TAG_NAME);

                    // Both lookup file names are stored under ORIGINALFILER_PATH_PREFIX. No bitmap
                    // is loaded here, and effectsFromConfig adds the lookup texture only when
                    // imageLookupBitmap has been set.
                    if (filterType.equalsIgnoreCase(TAG_LOOKUPIMAGE)) {

                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        String imageLookupFile = param.getString(TAG_IMAGELOOKUPFILE);
                        String videoLookupFile = param.getString(TAG_VIDEOLOOKUPFILE);
                        Float intensity = new Float(param.getDouble(TAG_INTENSITY));

                        FilterItem.LookupFilter filter = new FilterItem.LookupFilter();
                        filter.imageLookupFileName = ORIGINALFILER_PATH_PREFIX + imageLookupFile;
                        filter.videoLookupFileName = ORIGINALFILER_PATH_PREFIX + videoLookupFile;
                        filter.intensity = intensity;

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_ADJUSTMENTS)) {

                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        Float alpha = new Float(param.getDouble(TAG_ALPHA));
                        String blendMode = param.getString(TAG_BLENDMODE);

                        // An adjustments processor with blend mode "green" marks the whole filter
                        // disabled and adds no config for itself; the other processors of the
                        // filter are still parsed.
                        if (blendMode != null && blendMode.equalsIgnoreCase("green")) {
                            filterInfo.put("disabled", true);
                        }
                        else {

                            // Each slider value is rescaled from -100..100 into 45..55, and warmth
                            // into 50..60. effectsFromConfig maps back from exactly these ranges,
                            // so the two sets of bounds must change together.
                            Float brightness = AppUtils.Range(new Float(param.getDouble(TAG_BRIGHTNESS)), -100f, 100f, 45f, 55f);
                            Float contrast = AppUtils.Range(new Float(param.getDouble(TAG_CONTRAST)), -100f, 100f, 45f, 55f);
                            Float saturation = AppUtils.Range(new Float(param.getDouble(TAG_SATURATION)), -100f, 100f, 45f, 55f);
                            Float warmth = AppUtils.Range(new Float(param.getDouble(TAG_WARMTH)), -100f, 100f, 50f, 60f);

                            FilterItem.AdjustmentsFilter filter = new FilterItem.AdjustmentsFilter();
                            filter.alpha = alpha;
                            filter.blendMode = blendMode;
                            filter.brightness = brightness;
                            filter.contrast = contrast;
                            filter.saturation = saturation;
                            filter.warmth = warmth;

                            filterConfigs.add(filter);
                        }

                    } else if (filterType.equalsIgnoreCase(TAG_VIGNETTE)) {

                        // blendMode is optional; color, shape, scaling and vignetteScale are
                        // required. The center offset and shapeMode are stored only when dx, dy
                        // and shapeMode are all present; otherwise those shape fields are not set
                        // here.
                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        FilterItem.VignetteFilter filter = new FilterItem.VignetteFilter();
                        if (param.has(TAG_BLENDMODE)) {
                            filter.blendMode = param.getString(TAG_BLENDMODE);
                        }
                        JSONObject color = param.getJSONObject(TAG_COLOR);
                        Integer a = color.getInt(TAG_A);
                        Integer r = color.getInt(TAG_R);
                        Integer g = color.getInt(TAG_G);
                        Integer b = color.getInt(TAG_B);
                        JSONObject shape = param.getJSONObject(TAG_SHAPE);

                        Float dx=null,dy=null;
                        if (shape.has(TAG_DX) && shape.has(TAG_DY)  && shape.has(TAG_SHAPEMODE) ) {
                            dx = new Float(shape.getDouble(TAG_DX));
                            dy = new Float(shape.getDouble(TAG_DY));
                            String shapeMode = shape.getString(TAG_SHAPEMODE);

                            filter.shape.dx = dx;
                            filter.shape.dy = dy;
                            filter.shape.shapeMode = shapeMode;
                        }

                        String scaling = shape.getString(TAG_SCALING);
                        Float vignetteScale = new Float(shape.getDouble( TAG_VIGNETTESCALE));

                        filter.shape.scaling = scaling;
                        filter.shape.vignetteScale = vignetteScale;

                        filter.color.a = a;
                        filter.color.r = r;
                        filter.color.g = g;
                        filter.color.b = b;

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_BLENDWITHCOLOR)) {
                        // The blend mode defaults to "overlay" when the key is absent.
                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        Float alpha = new Float(param.getDouble(TAG_ALPHA));
                        String blendMode = "overlay";
                        if (param.has(TAG_BLENDMODE)) {
                            blendMode = param.getString(TAG_BLENDMODE);
                        }
                        JSONObject color = param.getJSONObject(TAG_COLOR);
                        Integer a = color.getInt(TAG_A);
                        Integer r = color.getInt(TAG_R);
                        Integer g = color.getInt(TAG_G);
                        Integer b = color.getInt(TAG_B);

                        FilterItem.BlendWithColorFilter filter = new FilterItem.BlendWithColorFilter();
                        filter.alpha = alpha;
                        filter.blendMode = blendMode;

                        filter.color.a = a;
                        filter.color.r = r;
                        filter.color.g = g;
                        filter.color.b = b;

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_INTENSITYMAP)) {
                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        Float alpha = new Float(param.getDouble(TAG_ALPHA));
                        String blendMode = param.getString(TAG_BLENDMODE);

                        // Each histMap channel is copied number by number into a float array of
                        // the same length. No length is checked here, and a non-numeric element
                        // throws and ends the pack parse.
                        JSONObject histMap = param.getJSONObject(TAG_HISTMAP);
                        JSONArray bArray = histMap.getJSONArray(TAG_B);
                        JSONArray gArray = histMap.getJSONArray(TAG_G);
                        JSONArray rArray = histMap.getJSONArray(TAG_R);

                        FilterItem.IntensityMapFilter filter = new FilterItem.IntensityMapFilter();
                        filter.alpha = alpha;
                        filter.blendMode = blendMode;

                        filter.histMap.b = new float[bArray.length()];
                        for (int z = 0; z < bArray.length(); z++) {
                            filter.histMap.b[z] = (float)bArray.getInt(z);
                        }
                        filter.histMap.g = new float[gArray.length()];
                        for (int z = 0; z < gArray.length(); z++) {
                            filter.histMap.g[z] = (float)gArray.getInt(z);
                        }
                        filter.histMap.r = new float[rArray.length()];
                        for (int z = 0; z < rArray.length(); z++) {
                            filter.histMap.r[z] = (float) rArray.getInt(z);
                        }

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_SHARPNESS)) {
                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        Float alpha = new Float( param.getDouble(TAG_ALPHA));
                        Float amount = new Float( param.getDouble(TAG_AMOUNT));
                        String blendMode = param.getString(TAG_BLENDMODE);

                        FilterItem.SharpnessFilter filter = new FilterItem.SharpnessFilter();

                        filter.alpha = alpha;
                        filter.amount = amount;
                        filter.blendMode = blendMode;

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_HISTOGRAMMAPPING)) {
                        // Same channel copy as the intensity map, with no alpha or blend mode
                        // read.
                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);

                        JSONObject histMap = param.getJSONObject(TAG_HISTMAP);
                        JSONArray bArray = histMap.getJSONArray(TAG_B);
                        JSONArray gArray = histMap.getJSONArray(TAG_G);
                        JSONArray rArray = histMap.getJSONArray(TAG_R);

                        FilterItem.HistogramMappingFilter filter = new FilterItem.HistogramMappingFilter();


                        filter.histMap.b = new float[bArray.length()];
                        for (int z = 0; z < bArray.length(); z++) {
                            filter.histMap.b[z] = (float)bArray.getInt(z);
                        }
                        filter.histMap.g = new float[gArray.length()];
                        for (int z = 0; z < gArray.length(); z++) {
                            filter.histMap.g[z] = (float)gArray.getInt(z);
                        }
                        filter.histMap.r = new float[rArray.length()];
                        for (int z = 0; z < rArray.length(); z++) {
                            filter.histMap.r[z] = (float)rArray.getInt(z);
                        }

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_GAMMA)) {

                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        // Gamma is read from "value"; effectsFromConfig divides it by 1.3 before
                        // use.
                        Float gamma = new Float(param.getDouble(TAG_VALUE));

                        FilterItem.GammaFilter filter = new FilterItem.GammaFilter();
                        filter.gamma = gamma;
                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_NOISE)) {

                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        Float intensity = new Float(param.getDouble(TAG_INTENSITY));

                        FilterItem.NoiseFilter filter = new FilterItem.NoiseFilter();
                        filter.intensity = intensity;

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_CONTRAST)) {

                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        Float value = new Float(param.getDouble(TAG_VALUE));

                        FilterItem.ContrastFilter filter = new FilterItem.ContrastFilter();
                        filter.value = value;

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_COLORMATRIXTRANSFORM)) {

                        // One config collects all operations into a name-keyed map. isNull is true
                        // for both a missing key and JSON null, so an operation may carry value,
                        // entries, both or neither. Example:
                        // {"operation":"hardSet","entries":[twelve numbers],"gain":0.8} stores
                        // "hardSet" as the list and "gain" as 0.8.
                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        JSONArray operations = param.getJSONArray(TAG_OPERATIONS);
                        String blendMode = "";
                        if (param.has(TAG_BLENDMODE))
                            blendMode = param.getString(TAG_BLENDMODE);

                        FilterItem.ColorMatrixTransform filter = new FilterItem.ColorMatrixTransform();
                        filter.blendMode = blendMode;

                        for (int index = 0; index < operations.length(); index++) {
                            JSONObject operation = operations.getJSONObject(index);

                            String name = operation.getString(TAG_OPERATION);

                            if (!operation.isNull(TAG_VALUE)) {

                                Float value = new Float(operation.getDouble(TAG_VALUE));
                                filter.operations.put(name, value);
                            }

                            if (!operation.isNull(TAG_ENTRIES)) {
                                JSONArray entriesArray = operation.getJSONArray(TAG_ENTRIES);
                                List<Float> arrayList = new ArrayList<Float>();
                                for (int entryIndex = 0; entryIndex <entriesArray.length(); entryIndex++ ) {
                                    Float entryValue = new Float(entriesArray.getDouble(entryIndex));
                                    arrayList.add( entryValue );
                                }
                                // When several operations carry entries, each writes the same
                                // "gain" key, so the last one's gain is kept. An operation with
                                // entries but no gain throws and ends the pack parse.
                                filter.operations.put(name, arrayList);

                                Float dgain = new Float(operation.getDouble(TAG_GAIN));
                                filter.operations.put(TAG_GAIN, dgain);
                            }
                        }

                        filterConfigs.add(filter);
                    }

                    else if (filterType.equalsIgnoreCase(TAG_LEGACYPROCESSOR)) {

                        // ignored

                    } else if (filterType.equalsIgnoreCase(TAG_FLARE)) {

                        // Every flare parameter and the color are required; a missing one throws
                        // and ends the pack parse.
                        JSONObject param = processor.getJSONObject(TAG_PARAMETERS);
                        String blendMode = param.getString(TAG_BLENDMODE);
                        Float dsx = new Float(param.getDouble(TAG_DSX));
                        Float dsy = new Float(param.getDouble(TAG_DSY));
                        Float dx = new Float(param.getDouble(TAG_DX));
                        Float dy = new Float(param.getDouble(TAG_DY));
                        Float fScale = new Float(param.getDouble(TAG_FSCALE));
                        String type = param.getString(TAG_TYPE);

                        JSONObject color = param.getJSONObject(TAG_COLOR);
                        Integer a = color.getInt(TAG_A);
                        Integer r = color.getInt(TAG_R);
                        Integer g = color.getInt(TAG_G);
                        Integer b = color.getInt(TAG_B);

                        FilterItem.FlareFilter filter = new FilterItem.FlareFilter();
                        filter.blendMode = blendMode;

                        filter.color.r = r;
                        filter.color.g = g;
                        filter.color.b = b;
                        filter.color.a = a;

                        filter.dsx = dsx;
                        filter.dsy = dsy;
                        filter.dx = dx;
                        filter.dy = dy;
                        filter.fScale = fScale;
                        filter.type = type;

                        filterConfigs.add(filter);

                    } else if (filterType.equalsIgnoreCase(TAG_GRADIENTMAP)) {
                        // The three gradient processor kinds only mark the filter disabled; no
                        // config is added for them.
                        filterInfo.put("disabled", true);
                    } else if (filterType.equalsIgnoreCase(TAG_GRADIENT)) {
                        filterInfo.put("disabled", true);
                    } else if (filterType.equalsIgnoreCase(TAG_GRADIENTFLARE)) {
                        filterInfo.put("disabled", true);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_EXPOSURE)) {
                        FilterItem.BBCCustomExposureFilter filter = new FilterItem.BBCCustomExposureFilter();
                        // The thumbnail path is the prefix, the filter file's customThumbnail
                        // value and ".png": "exposure" gives "filters/custom/exposure.png".
                        // additiveFilter must be present; any casing of "YES" sets isAdditive, and
                        // any other value leaves it unset.
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_BRIGHTNESS)) {
                        // Same pattern as the exposure branch; each custom_* name only selects its
                        // own FilterItem subclass.
                        FilterItem.BBCCustomBrightnessFilter filter = new FilterItem.BBCCustomBrightnessFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_CONTRAST)) {
                        FilterItem.BBCCustomContrastFilter filter = new FilterItem.BBCCustomContrastFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_STRUCTURE)) {
                        FilterItem.BBCCustomStructureFilter filter = new FilterItem.BBCCustomStructureFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }
                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_WARMTH)) {
                        FilterItem.BBCCustomWarmthFilter filter = new FilterItem.BBCCustomWarmthFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_SATURATION)) {
                        FilterItem.BBCCustomSaturationFilter filter = new FilterItem.BBCCustomSaturationFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_FADE)) {
                        FilterItem.BBCCustomFadeFilter filter = new FilterItem.BBCCustomFadeFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_HIGHLIGHTS)) {
                        FilterItem.BBCCustomHighlightsFilter filter = new FilterItem.BBCCustomHighlightsFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_SHADOWS)) {
                        FilterItem.BBCCustomShadowsFilter filter = new FilterItem.BBCCustomShadowsFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_VIGNETTE)) {
                        FilterItem.BBCCustomVignetteFilter filter = new FilterItem.BBCCustomVignetteFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else if (filterType.equalsIgnoreCase(TAG_CUSTOM_SHARPEN)) {
                        FilterItem.BBCCustomSharpenFilter filter = new FilterItem.BBCCustomSharpenFilter();
                        filter.customThumbnail = CUSTOM_PATH_PREFIX + jItem.getString(TAG_CUSTOMTHUMBNAIL) + ".png";
                        String temp = jItem.getString(TAG_ADDITIVEFILTER);
                        if (temp != null && temp.toUpperCase().equalsIgnoreCase("YES")) {
                            filter.isAdditive = true;
                        }

                        filterConfigs.add(filter);
                    }
                    else {
                        Log.v("FilterParser", "Unhandled filter " + filterType);
                    }
                }

                // Stored even when empty, for example when every processor was a gradient kind or
                // legacyProcessor.
                filterInfo.put("filterConfigs", filterConfigs);

                filters.add(filterInfo);

            }
        } catch (JSONException e) {
            // Parse errors are printed only; the listener gets no onError, and execution falls
            // through to publishing.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // AppUtils.filtersList is shared with other code, so the append runs while holding the
        // static lock. Each call adds one more list and nothing here removes earlier ones, so
        // loading the same pack twice leaves two lists.
        getLock();
        AppUtils.filtersList.add(filters);
        releaseLock();

        // Runs on the calling thread after the lock is released, with the same list object that
        // was appended.
        if (listener != null) {
            listener.onLoadedFilter(filters);
        }

    }

    /**
     * True only for a filter made of exactly one config that has a thumbnail, which in this parser
     * means a single custom_* processor; null, empty or multi-step lists give false.
     */
    public static boolean isCustomIcon(List<FilterItem.FilterConfig> filterConfigs) {
        if (filterConfigs == null)
            return false;
        if (filterConfigs.size() == 1 && filterConfigs.get(0).customThumbnail != null)
            return true;
        else
            return false;
    }

    /**
     * Same single-config rule: the flag of the only config is returned, and null, empty or longer
     * lists give false.
     */
    public static boolean isAdditiveFilter(List<FilterItem.FilterConfig> filterConfigs) {
        if (filterConfigs == null)
            return false;
        if (filterConfigs.size() == 1)
            return filterConfigs.get(0).isAdditive;
        else
            return false;
    }


    /**
     * Builds effects in config order. When isVideo is true, the first effect created, the one that
     * lands at index 0, is built with true; every later effect gets false or a no-argument
     * constructor, as do all effects for still images. A config of an unknown class is logged and
     * skipped, and an empty list returns an empty list.
     */
    public static List<Effect> effectsFromConfig(Context context, List<FilterItem.FilterConfig> configs, boolean isVideo) {

        List<Effect> effects = new ArrayList<Effect>();
        
        for (FilterItem.FilterConfig config : configs) {

            if (config instanceof FilterItem.LookupFilter) {
                
                FilterItem.LookupFilter filter = (FilterItem.LookupFilter)config;
                // A lookup config whose bitmap is null still adds an effect, just without the
                // second input texture.
                Bitmap bmp = filter.imageLookupBitmap;
                
                if (isVideo && effects.size() == 0) {
                    TwoInputEffect<BBCImageLookupEffect.Program> lookupEffect = new BBCImageLookupEffect(true);
                    if (bmp != null) {
                        lookupEffect.alsoReceives(new BitmapTexture(bmp, false));
                    }
                    effects.add(lookupEffect);
                }
                else {
                    TwoInputEffect<BBCImageLookupEffect.Program> lookupEffect = new BBCImageLookupEffect();
                    if (bmp != null) {
                        lookupEffect.alsoReceives(new BitmapTexture(bmp, false));
                    }
                    effects.add(lookupEffect);
                }

            }
            
            else if (config instanceof FilterItem.AdjustmentsFilter) {
                
                FilterItem.AdjustmentsFilter filter = (FilterItem.AdjustmentsFilter)config;

                String blend = filter.blendMode;
                // Alpha is quartered and the same value is set on all four effects: alpha 1.0
                // gives 0.25 on each.
                float alpha = filter.alpha/4.f;

                float brightness = (float)filter.brightness;
                float contrast = (float)filter.contrast;
                float saturation = (float)filter.saturation;
                float warmth = (float)filter.warmth;

                // Maps back from the ranges the parser stored: brightness 45..55 to -1..1,
                // contrast and saturation to 0..2, warmth 50..60 to 2000..8000.
                brightness = AppUtils.Range(brightness, 45.f,55.f,-1.f,1.f);
                contrast = AppUtils.Range(contrast, 45.f,55.f,0.f,2.f);
                saturation = AppUtils.Range(saturation, 45.f,55.f,0.f,2.f);
                warmth = AppUtils.Range(warmth, 50.f,60.f,2000.f,8000.f);


                BBCImageBrightnessEffect brightnessEffect;
                if (isVideo && effects.size() == 0)
                    brightnessEffect = new BBCImageBrightnessEffect(true, brightness);
                else
                    brightnessEffect = new BBCImageBrightnessEffect(false, brightness);


                brightnessEffect.setEffectIntensity(alpha);

                BBCImageContrastEffect contrastEffect;
                contrastEffect = new BBCImageContrastEffect(false, contrast);
                contrastEffect.setEffectIntensity(alpha);

                BBCImageSaturationEffect saturationEffect;
                saturationEffect = new BBCImageSaturationEffect(false, saturation);
                saturationEffect.setEffectIntensity(alpha);

                BBCImageWhiteBalanceEffect warmthEffect;
                warmthEffect = new BBCImageWhiteBalanceEffect(false, warmth, 0f);
                warmthEffect.setEffectIntensity(alpha);

                // The same blend mode is set on all four effects. An unknown non-empty name is
                // logged and leaves each effect's default blending; an empty name is skipped
                // silently.
                if (blend.equalsIgnoreCase("overlay")) {
                    brightnessEffect.setOverlayBlend(1);
                    contrastEffect.setOverlayBlend(1);
                    saturationEffect.setOverlayBlend(1);
                    warmthEffect.setOverlayBlend(1);
                } else if (blend.equalsIgnoreCase("multiply")) {
                    brightnessEffect.setMultiplyBlend(1);
                    contrastEffect.setMultiplyBlend(1);
                    saturationEffect.setMultiplyBlend(1);
                    warmthEffect.setMultiplyBlend(1);
                }
                else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                    brightnessEffect.setNormalBlend(1);
                    contrastEffect.setNormalBlend(1);
                    saturationEffect.setNormalBlend(1);
                    warmthEffect.setNormalBlend(1);
                }
                else if (blend.equalsIgnoreCase("darken")) {
                    brightnessEffect.setDarkenBlend(1);
                    contrastEffect.setDarkenBlend(1);
                    saturationEffect.setDarkenBlend(1);
                    warmthEffect.setDarkenBlend(1);
                }
                else if (blend.equalsIgnoreCase("hard")) {
                    brightnessEffect.setHardBlend(1);
                    contrastEffect.setHardBlend(1);
                    saturationEffect.setHardBlend(1);
                    warmthEffect.setHardBlend(1);
                }
                else if (blend.equalsIgnoreCase(TAG_SOFT)) {
                    brightnessEffect.setSoftBlend(1);
                    contrastEffect.setSoftBlend(1);
                    saturationEffect.setSoftBlend(1);
                    warmthEffect.setSoftBlend(1);
                }
                else if (blend.equalsIgnoreCase("lighten")) {
                    brightnessEffect.setLightenBlend(1);
                    contrastEffect.setLightenBlend(1);
                    saturationEffect.setLightenBlend(1);
                    warmthEffect.setLightenBlend(1);
                }
                else if (blend.equalsIgnoreCase("screen")) {
                    brightnessEffect.setScreenBlend(1);
                    contrastEffect.setScreenBlend(1);
                    saturationEffect.setScreenBlend(1);
                    warmthEffect.setScreenBlend(1);
                }
                else if (blend.equalsIgnoreCase(TAG_COLOR)) {
                    brightnessEffect.setColorBlend(1);
                    contrastEffect.setColorBlend(1);
                    saturationEffect.setColorBlend(1);
                    warmthEffect.setColorBlend(1);
                }
                else if (blend.length() > 0) {
                    Log.e("FilterParser", "Blend filter not handled!");
                }

                effects.add(brightnessEffect);
                effects.add(contrastEffect);
                effects.add(saturationEffect);
                // The white-balance effect is left out of video chains, so one adjustments config
                // yields three effects for video and four for still images.
                if (isVideo == false) {
                    effects.add(warmthEffect);
                }
            }

            else if (config instanceof FilterItem.VignetteFilter) {

                FilterItem.VignetteFilter filter = (FilterItem.VignetteFilter)config;

                String blend = "";
                if (filter.blendMode != null) blend = filter.blendMode;

                FilterItem.FilterColor color = filter.color;
                FilterItem.FilterShape shape = filter.shape;
                // Intensity is alpha/255 times 1.2 × vignetteScale: a = 255 and scale 0.5 give
                // 0.6. Start and end bracket the same scale: 0.5/1.2 ≈ 0.417 and 0.5 × 1.2 = 0.6.
                float intensity = (float)color.a/255f;
                intensity = intensity * (filter.shape.vignetteScale * 1.2f);

                BBCImageVignetteEffect vignetteEffect;

                if (isVideo && effects.size() == 0)
                    vignetteEffect = new BBCImageVignetteEffect(true);
                else
                    vignetteEffect = new BBCImageVignetteEffect(false);


                float[] color1 = new float[]{(float)color.r/255f, (float)color.g/255f, (float)color.b/255f, (float)color.a/255f};
                vignetteEffect.setColor(color1);

                // Offset is relative to the image center
                if (shape.dx != null && shape.dy != null) {
                    // dx and dy are added to 0.5: dx 0.1 and dy -0.2 give center (0.6, 0.3).
                    // Without them the effect keeps whatever center it starts with.
                    PointF centerPoint = new PointF(shape.dx + .5f,
                            shape.dy + .5f);
                    vignetteEffect.setCenter(centerPoint);
                }
                float start = shape.vignetteScale / 1.2f;
                vignetteEffect.setStart(start);
                float end = shape.vignetteScale * 1.2f;
                vignetteEffect.setEnd(end);

                vignetteEffect.setEffectIntensity(intensity);

                // Only overlay, multiply and normal are applied for a vignette; other non-empty
                // names are logged.
                if (blend.equalsIgnoreCase("overlay")) {
                    vignetteEffect.setOverlayBlend(1);
                } else if (blend.equalsIgnoreCase("multiply")) {
                    vignetteEffect.setMultiplyBlend(1);
                }
                else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                    vignetteEffect.setNormalBlend(1);
                }
                else if (blend.length() > 0) {
                    Log.e("FilterParser", "Blend filter not handled!");
                }

                effects.add(vignetteEffect);
            }

            else if (config instanceof FilterItem.BlendWithColorFilter) {

                FilterItem.BlendWithColorFilter filter = (FilterItem.BlendWithColorFilter)config;

                float intensity = (float)filter.alpha;
                BBCImageColorSpotEffect colorEffect;

                if (isVideo && effects.size() == 0)
                    colorEffect = new BBCImageColorSpotEffect(true);
                else
                    colorEffect = new BBCImageColorSpotEffect(false);

                // Start and end are fixed at 1 and -1 for this effect, and intensity is the stored
                // alpha as is, not quartered as for adjustments.
                colorEffect.setStart(1.f);
                colorEffect.setEnd(-1.f);
                float[] color1 = new float[]{(float)filter.color.r/255.f, (float)filter.color.g/255.f, (float)filter.color.b/255.f, (float)filter.color.a/255.f};
                colorEffect.setColor(color1);
                colorEffect.setEffectIntensity(intensity);

                if (filter.blendMode.equalsIgnoreCase(TAG_NORMAL)) {
                    colorEffect.setNormalBlend(1);
                } else if (filter.blendMode.equalsIgnoreCase("screen")) {
                    colorEffect.setScreenBlend(1);
                } else if (filter.blendMode.equalsIgnoreCase(TAG_SOFT)) {
                    // On this effect "soft" maps to setSoftLightBlend rather than setSoftBlend.
                    colorEffect.setSoftLightBlend(1);
                } else if (filter.blendMode.equalsIgnoreCase(TAG_COLOR)) {
                    colorEffect.setColorBlend(1);
                } else if (filter.blendMode.equalsIgnoreCase("overlay")) {
                    colorEffect.setOverlayBlend(1);
                } else if (filter.blendMode.equalsIgnoreCase("multiply")) {
                    colorEffect.setMultiplyBlend(1);
                }
                else if (filter.blendMode.equalsIgnoreCase("darken")) {
                    colorEffect.setDarkenBlend(1);
                }
                else if (filter.blendMode.length() > 0) {
                    Log.e("FilterParser", "Blend filter not handled!");
                }

                effects.add(colorEffect);

            }

            else if (config instanceof FilterItem.SharpnessFilter) {

                FilterItem.SharpnessFilter filter = (FilterItem.SharpnessFilter)config;

                float intensity = (float)filter.alpha;
                float sharpness = (float)filter.amount;

                // The amount is first shifted from -100..100 into 0..100 (amount 40 gives 70),
                // then Range maps 0..100 onto -1.5..1.5.
                sharpness = (sharpness + 100.f)/2.f;
                sharpness = AppUtils.Range(sharpness, 0.f, 100f, -1.5f, 1.5f);

                String blend = filter.blendMode;
                if (blend == null) blend = "";

                BBCImageSharpenEffect sharpenEffect;

                if (isVideo && effects.size() == 0)
                    sharpenEffect = new BBCImageSharpenEffect(true);
                else
                    sharpenEffect = new BBCImageSharpenEffect(false);

                sharpenEffect.setSharpness(sharpness);
                sharpenEffect.setEffectIntensity(intensity);

                if (blend.equalsIgnoreCase("overlay")) {
                    sharpenEffect.setOverlayBlend(1);
                } else if (blend.equalsIgnoreCase("multiply")) {
                    sharpenEffect.setMultiplyBlend(1);
                } else if (blend.equalsIgnoreCase(TAG_SOFT)) {
                    sharpenEffect.setSoftBlend(1);
                } else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                    sharpenEffect.setNormalBlend(1);
                }
                else if (blend.length() > 0) {
                    Log.e("FilterParser", "Blend filter not handled!");
                }


                effects.add(sharpenEffect);
            }

            else if (config instanceof FilterItem.IntensityMapFilter) {

                FilterItem.IntensityMapFilter filter = (FilterItem.IntensityMapFilter)config;

                BBCImageIntensityMapEffect effect;

                if (isVideo && effects.size() == 0)
                    effect = new BBCImageIntensityMapEffect(true);
                else
                    effect = new BBCImageIntensityMapEffect(false);

                // The three histograms are passed as parsed, and alpha is used directly as
                // intensity.
                effect.setRed(filter.histMap.r);
                effect.setGreen(filter.histMap.g);
                effect.setBlue(filter.histMap.b);
                effect.setEffectIntensity(filter.alpha);

                String blend = filter.blendMode;
                if (blend == null) blend = "";

                if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                    effect.setNormalBlend(1);
                } else if (blend.equalsIgnoreCase("overlay")) {
                    effect.setOverlayBlend(1);
                } else if (blend.equalsIgnoreCase("multiply")) {
                    effect.setMultiplyBlend(1);
                }
                else if (blend.length() > 0) {
                    Log.e("FilterParser", "Blend filter not handled!");
                }

                effects.add(effect);

            }

            else if (config instanceof FilterItem.HistogramMappingFilter) {

                FilterItem.HistogramMappingFilter filter = (FilterItem.HistogramMappingFilter)config;

                BBCImageHistogramLookupEffect effect;

                if (isVideo && effects.size() == 0) {
                    effect = new BBCImageHistogramLookupEffect(true);
                }
                else {
                    effect = new BBCImageHistogramLookupEffect(false);
                }

                effect.setRed(filter.histMap.r);
                effect.setGreen(filter.histMap.g);
                effect.setBlue(filter.histMap.b);

                effects.add(effect);
            }

            else if (config instanceof FilterItem.GammaFilter) {
                FilterItem.GammaFilter filter = (FilterItem.GammaFilter)config;

                BBCImageGammaEffect effect;

                if (isVideo && effects.size() == 0) {
                    effect = new BBCImageGammaEffect(true);
                }
                else {
                    effect = new BBCImageGammaEffect(false);
                }

                // The stored gamma is divided by 1.3: a value of 1.3 gives 1.0.
                effect.setGamma(filter.gamma/1.3f);

                effects.add(effect);
            }

            else if (config instanceof FilterItem.ContrastFilter) {
                FilterItem.ContrastFilter filter = (FilterItem.ContrastFilter)config;

                BBCImageContrastEffect effect;

                if (isVideo && effects.size() == 0)
                    effect = new BBCImageContrastEffect(true);
                else
                    effect = new BBCImageContrastEffect(false);

                // The value is passed unchanged, unlike the adjustments contrast, which is
                // rescaled to 0..2.
                effect.setContrast(filter.value);

                effects.add(effect);
            }

            else if (config instanceof FilterItem.ColorMatrixTransform) {

                FilterItem.ColorMatrixTransform filter = (FilterItem.ColorMatrixTransform)config;

                String blend = filter.blendMode;
                if (blend == null) blend = "";

                // Effects come out in fixed order: saturation, brightness, contrast, then the
                // hardSet matrix, whatever order the JSON operations had. These three names must
                // have been stored from a value; one stored from entries is a List, and the cast
                // to Float throws.
                Float s = (Float) filter.operations.get(TAG_SATURATION);
                Float b = (Float) filter.operations.get(TAG_BRIGHTNESS);
                Float c = (Float) filter.operations.get(TAG_CONTRAST);
                if (s != null) {
                    BBCImageSaturationEffect effect;

                    if (isVideo && effects.size() == 0)
                        effect = new BBCImageSaturationEffect(true);
                    else
                        effect = new BBCImageSaturationEffect(false);

                    effect.setSaturation(s);

                    if (blend.equalsIgnoreCase("overlay")) {
                        effect.setOverlayBlend(1);
                    } else if (blend.equalsIgnoreCase("multiply")) {
                        effect.setMultiplyBlend(1);
                    } else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                        effect.setNormalBlend(1);
                    } else if (blend.equalsIgnoreCase("lighten")) {
                        effect.setLightenBlend(1);
                    } else if (blend.length() > 0) {
                        Log.e("FilterParser", "Blend filter not handled!");
                    }

                    effects.add(effect);
                }
                if (b != null) {
                    if (isVideo && effects.size() == 0) {
                        BBCImageBrightnessEffect effect = new BBCImageBrightnessEffect(true);
                        // The brightness number is shifted and halved: b = 1 gives 0, b = 1.4
                        // gives 0.2.
                        effect.setBrightness((b - 1.f) / 2.f );
                        if (blend.equalsIgnoreCase("overlay")) {
                            effect.setOverlayBlend(1);
                        } else if (blend.equalsIgnoreCase("multiply")) {
                            effect.setMultiplyBlend(1);
                        } else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                            effect.setNormalBlend(1);
                        } else if (blend.length() > 0) {
                            Log.e("FilterParser", "Blend filter not handled!");
                        }

                        effects.add(effect);
                    }
                    else {
                        // Not the first effect of a video chain, so the no-argument constructor is
                        // used; the brightness and blend setup match the branch above.
                        BBCImageBrightnessEffect effect = new BBCImageBrightnessEffect();

                        effect.setBrightness((b - 1.f) / 2.f);
                        if (blend.equalsIgnoreCase("overlay")) {
                            effect.setOverlayBlend(1);
                        } else if (blend.equalsIgnoreCase("multiply")) {
                            effect.setMultiplyBlend(1);
                        } else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                            effect.setNormalBlend(1);
                        } else if (blend.length() > 0) {
                            Log.e("FilterParser", "Blend filter not handled!");
                        }

                        effects.add(effect);
                    }
                }
                if (c != null) {
                    BBCImageContrastEffect effect;

                    if (isVideo && effects.size() == 0)
                        effect = new BBCImageContrastEffect(true);
                    else
                        effect = new BBCImageContrastEffect(false);

                    effect.setContrast(c);

                    if (blend.equalsIgnoreCase("overlay")) {
                        effect.setOverlayBlend(1);
                    } else if (blend.equalsIgnoreCase("multiply")) {
                        effect.setMultiplyBlend(1);
                    } else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                        effect.setNormalBlend(1);
                    } else if (blend.equalsIgnoreCase(TAG_SOFT)) {
                        effect.setSoftBlend(1);
                    } else if (blend.length() > 0) {
                        Log.e("FilterParser", "Blend filter not handled!");
                    }
                    effects.add(effect);
                }

                // The twelve entries are read as three rows of four. The first three numbers of
                // each row fill the first three slots of a 4-float group, and the fourth becomes
                // an offset divided by 255, e.g. 25.5 gives 0.1. The last group is 0, 0, 0, 1.
                // Fewer than twelve entries make get throw IndexOutOfBoundsException.
                if (filter.operations.containsKey(TAG_HARDSET)) {
                    List<Float> values = new ArrayList<Float>((List<Float>) filter.operations.get(TAG_HARDSET));

                    float[] color1 = new float[]{values.get(0), values.get(1), values.get(2), 0.0f,
                            values.get(4), values.get(5), values.get(6), 0.0f,
                            values.get(8), values.get(9), values.get(10), 0.0f,
                            0.0f, 0.0f, 0.0f, 1.0f};

                    float[] colorOffset = new float[]{values.get(3) / 255.f, values.get(7) / 255.f, values.get(11) / 255.f, 0.f};

                    // Uses the shared gain key; unboxing throws NullPointerException when no gain
                    // was stored.
                    float intensity = (Float) filter.operations.get(TAG_GAIN);

                    BBCImageColorMatrixEffect effect;
                    if (isVideo && effects.size() == 0) {
                        effect = new BBCImageColorMatrixEffect(true, 1.0f, color1);
                    }
                    else {
                        effect = new BBCImageColorMatrixEffect(false, 1.0f, color1);
                    }

                    effect.setColorOffset(colorOffset);
                    effect.setEffectIntensity(intensity);

                    if (blend.equalsIgnoreCase("overlay")) {
                        effect.setOverlayBlend(1);
                    } else if (blend.equalsIgnoreCase("multiply")) {
                        effect.setMultiplyBlend(1);
                    } else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                        effect.setNormalBlend(1);
                    } else {
                        if (blend.length() != 0 && blend.length() > 0) {
                            Log.e("FilterParser", "Blend filter not handled!");
                        }
                    }

                    effects.add(effect);
                }
            }

            else if (config instanceof FilterItem.FlareFilter) {

                FilterItem.FlareFilter filter = (FilterItem.FlareFilter)config;

                String blend = filter.blendMode;
                if (blend == null) blend = "";

                FilterItem.FilterColor c = filter.color;

                BBCImageColorSpotEffect flareEffect;

                if (isVideo && effects.size() == 0)
                    flareEffect = new BBCImageColorSpotEffect(true);
                else
                    flareEffect = new BBCImageColorSpotEffect(false);

                if (filter.dx != null && filter.dy != null) {
                    // The flare offsets are negated before adding 0.5, the opposite of the
                    // vignette: dx 0.1 gives x 0.4.
                    PointF centerPoint = new PointF(-filter.dx + .5f,
                            -filter.dy + .5f);
                    flareEffect.setCenter(centerPoint);
                }
                // The radius runs from half of fScale to fScale, so fScale 0.8 gives 0.4 to 0.8;
                // intensity is fixed at 1 whatever the color's alpha is.
                float start = filter.fScale / 2.f;
                flareEffect.setStart(start);
                float end = filter.fScale;
                flareEffect.setEnd(end);

                float[] color1 = new float[]{(float)c.r/255.f, (float)c.g/255.f, (float)c.b/255.f, (float)c.a/255.f};
                flareEffect.setColor(color1);
                flareEffect.setEffectIntensity(1.f);

                if (blend.equalsIgnoreCase("overlay")) {
                    flareEffect.setOverlayBlend(1);
                } else if (blend.equalsIgnoreCase("multiply")) {
                    flareEffect.setMultiplyBlend(1);
                } else if (blend.equalsIgnoreCase(TAG_NORMAL)) {
                    flareEffect.setNormalBlend(1);
                } else if (blend.length() > 0) {
                    Log.e("FilterParser", "Blend filter not handled!");
                }

                effects.add(flareEffect);
            }

            else if (config instanceof FilterItem.BBCCustomExposureFilter) {
                // Custom configs carry no values to pass on; their thumbnail and additive flag are
                // not used by this method.
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomExposureEffect(true));
                else
                    effects.add(new BBCImageCustomExposureEffect(false));
            }

            else if (config instanceof FilterItem.BBCCustomBrightnessFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomBrightnessEffect(true));
                else
                    effects.add(new BBCImageCustomBrightnessEffect(false));

            }
            else if (config instanceof FilterItem.BBCCustomContrastFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomContrastEffect(true));
                else
                    effects.add(new BBCImageCustomContrastEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomStructureFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomStructureEffect(true));
                else
                    effects.add(new BBCImageCustomStructureEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomWarmthFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomWhiteBalanceEffect(true));
                else
                    effects.add(new BBCImageCustomWhiteBalanceEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomSaturationFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomSaturationEffect(true));
                else
                    effects.add(new BBCImageCustomSaturationEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomFadeFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomHazeEffect(true));
                else
                    effects.add(new BBCImageCustomHazeEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomHighlightsFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomHighlightEffect(true));
                else
                    effects.add(new BBCImageCustomHighlightEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomShadowsFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomShadowEffect(true));
                else
                    effects.add(new BBCImageCustomShadowEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomVignetteFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomVignetteEffect(true));
                else
                    effects.add(new BBCImageCustomVignetteEffect(false));
            }
            else if (config instanceof FilterItem.BBCCustomSharpenFilter) {
                if (isVideo && effects.size() == 0)
                    effects.add(new BBCImageCustomSharpenEffect(true));
                else
                    effects.add(new BBCImageCustomSharpenEffect(false));
            }

            else {
                // Configs of classes not handled above add no effect, so the chain simply gets
                // shorter.
                Log.v("FilterParser", "Unhandled filter " + config.getClass().getSimpleName());
            }


        }

        return effects;
    }

}
