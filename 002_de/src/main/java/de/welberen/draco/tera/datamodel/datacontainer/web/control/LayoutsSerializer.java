/*
 * Converts layout data between its object model and a JSON document, reading and writing it either
 * as the layout file in the config folder of the connected device or as a local UTF-8 file. Both
 * read paths, device load and file import, end in jsonToLayouts, which refills an existing
 * LayoutsData in place and reuses its LayoutData objects. Both write paths, device save and file
 * export, start from layoutsToJson, so all four share one JSON format. Users are written by name
 * only and are matched again against the active users and groups when read. Caught I/O, parse and
 * device-transfer exceptions are logged and turned into a false return.
 */
package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.communication.nio.TeraController;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class LayoutsSerializer {

    private final static System.Logger LOG = System.getLogger(LayoutsSerializer.class.getName());

    public final static String CONFIG_PATH = "config";
    /**
     * Name of the layout file on the device: "default" plus the WCL extension. Both load and save
     * pair it with CONFIG_PATH, so they address the same file.
     */
    public static final String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.WCL.getExtension();

    private LayoutsSerializer() {
    }

    /**
     * Reads a local JSON file as UTF-8 and hands it to jsonToLayouts. A missing or unreadable file
     * is logged and returns false, while JSON syntax errors are handled inside jsonToLayouts.
     */
    public static boolean importLayouts(LayoutsData layoutsData, String layoutFileName) {
        try {
            return jsonToLayouts(layoutsData, new FileReader(layoutFileName, StandardCharsets.UTF_8));
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
            return false;
        }
    }

    /**
     * loads the layouts from the given device
     *
     * @param layoutsData data object that will be filled with the layout data
     * @param ctrl        connection to read the data from
     * @return true if the layouts could be loaded
     */
    public static boolean load(LayoutsData layoutsData, TeraController ctrl) {
        try {
            // read JSON from the device
            final byte[] fileData = FileTransfer.read(ctrl, CONFIG_PATH, DEFAULT_LAYOUT_NAME);
            // A file of zero or one byte is treated as holding no stored layouts. In that case
            // false is returned and layoutsData is left unchanged.
            if (fileData.length <= 1) {
                return false;
            }
            // create JSON reader based on a byte input stream
            return jsonToLayouts(layoutsData, new InputStreamReader(new ByteArrayInputStream(fileData)));
        } catch (BusyException | ConfigException | IOException e) {
            LOG.log(System.Logger.Level.ERROR, e);
        }

        return false;
    }
    
    /**
     * deserializes the data layout data from a json reader source
     * 
     * @param layoutsData layout data to fill
     * @param reader json source
     * @return true if the data was loaded
     */
    public static boolean jsonToLayouts(LayoutsData layoutsData, Reader reader) {
        try {
            JSONParser parser = new JSONParser();
            Object obj = parser.parse(reader);
            // The root must be a JSON object. A missing version key keeps the previous version,
            // and any other value is stored as its string form.
            JSONObject root = (JSONObject) obj;
            // read version
            Object objVersion = root.get("version");
            if (objVersion != null) {
                layoutsData.setVersion(String.valueOf(objVersion));
            }
            // prepare layout datas for reusage
            final List<LayoutData> layoutDatas = layoutsData.getLayoutDatas();
            JSONArray jsonLayouts = (JSONArray) root.get("layouts");
            // number of layout datas used so far, existing ones are reused first
            int layoutCount = 0;
            for (final Iterator iterLayouts = jsonLayouts.iterator(); iterLayouts.hasNext();) {
                JSONObject jsonLayout = (JSONObject) iterLayouts.next();
                // Null entries in the array are skipped and do not use up a slot, so layoutCount
                // counts only real layouts.
                if (jsonLayout != null) {
                    LayoutData layoutData;
                    // The n-th JSON layout refills the n-th existing LayoutData after reset, so
                    // existing objects keep their positions across a reload. New objects are
                    // created and appended only when the JSON holds more layouts than already
                    // exist.
                    if (layoutDatas.size() > layoutCount) {
                        layoutData = layoutDatas.get(layoutCount);
                        layoutData.reset();
                    } else {
                    layoutData = layoutsData.createLayoutData();
                        layoutsData.addLayoutData(layoutData);
                    }
                    // increase layout count for later usage
                    layoutCount++;
                    Object objName = jsonLayout.get("name");
                    if (objName != null) {
                        layoutData.setName(String.valueOf(objName));
                    }
                    Object objWidth = jsonLayout.get("width");
                    if (objWidth != null) {
                        // json-simple parses integral numbers as Long, hence the cast and the
                        // narrowing to int. A fractional value would arrive as a Double, and the
                        // cast would then throw ClassCastException, which the catch below does not
                        // handle.
                        layoutData.setWidth(Long.class.cast(objWidth).intValue());
                    }
                    Object objHeight = jsonLayout.get("height");
                    if (objHeight != null) {
                        layoutData.setHeight(Long.class.cast(objHeight).intValue());
                    }
                    JSONArray jsonScreens = (JSONArray) jsonLayout.get("screens");
                    if (jsonScreens != null) {
                        parseScreens(jsonScreens, layoutData);
                    }
                    JSONArray jsonPresets = (JSONArray) jsonLayout.get("presets");
                    if (jsonPresets != null) {
                        parsePresets(jsonPresets, layoutData);
                    }
                    JSONArray jsonUsers = (JSONArray) jsonLayout.get("users");
                    if (jsonUsers != null) {
                        parseUsers(jsonUsers, layoutData);
                    }
                }
            }
            // remove not used layout datas
            final int layoutsCount = layoutDatas.size();
            // Surplus objects are removed from the end backwards, so the indices still to be
            // visited stay valid. For example, 3 existing layouts and 1 layout in the JSON give
            // layoutCount 1, so the entries at index 2 and then index 1 are removed.
            for (int layoutNr = layoutsCount; layoutNr > layoutCount; layoutNr--) {
                final LayoutData removeableLayoutData = layoutDatas.get(layoutNr - 1);
                layoutsData.removeLayoutData(removeableLayoutData);
            }
            return true;
        } catch (IOException | ParseException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return false;
    }

    /**
     * Appends one new ScreenData for each non-null JSON screen. The short keys x, y, w, h and id
     * match those written by layoutsToJson. A key missing from the JSON keeps the constructor
     * default: position -1, size 220, 16:9 and horizontal.
     */
    private static void parseScreens(JSONArray jsonScreens, LayoutData layoutData) {
        for (final Iterator iter = jsonScreens.iterator(); iter.hasNext();) {
            JSONObject jsonScreen = (JSONObject) iter.next();
            if (jsonScreen != null) {
                ScreenData screenData = layoutData.createScreenData();
                Object objPosX = jsonScreen.get("x");
                if (objPosX != null) {
                    screenData.setX(Long.class.cast(objPosX).intValue());
                }
                Object objPosY = jsonScreen.get("y");
                if (objPosY != null) {
                    screenData.setY(Long.class.cast(objPosY).intValue());
                }
                Object objWidth = jsonScreen.get("w");
                if (objWidth != null) {
                    screenData.setWidth(Long.class.cast(objWidth).intValue());
                }
                Object objHeight = jsonScreen.get("h");
                if (objHeight != null) {
                    screenData.setHeight(Long.class.cast(objHeight).intValue());
                }
                Object objDeviceId = jsonScreen.get("id");
                if (objDeviceId != null) {
                    screenData.setDeviceId(Long.class.cast(objDeviceId).intValue());
                }
                Object objOrientation = jsonScreen.get("orientation");
                if (objOrientation != null) {
                    // The text must match an Orientation constant name exactly; an unknown name
                    // makes valueOf throw IllegalArgumentException. The same holds for ratio
                    // below.
                    screenData.setOrientation(Constants.Orientation.valueOf(String.valueOf(objOrientation)));
                }
                Object objRatio = jsonScreen.get("ratio");
                if (objRatio != null) {
                    screenData.setRatio(Constants.Ratio.valueOf(String.valueOf(objRatio)));
                }
                // The screen is flagged as part of an internal change before it is added to the
                // layout.
                screenData.setInternalChange(true);
                layoutData.addScreenData(screenData);
            }
        }
    }

    private static void parsePresets(JSONArray jsonPresets, LayoutData layoutData) {
        for (final Iterator iter = jsonPresets.iterator(); iter.hasNext();) {
            JSONObject jsonPreset = (JSONObject) iter.next();
            if (jsonPreset != null) {
                PresetData presetData = layoutData.createPresetData();
                Object objName = jsonPreset.get("name");
                if (objName != null) {
                    presetData.setName(String.valueOf(objName));
                }
                // The items array is passed on without a null check, so each preset in the JSON
                // needs a presetItems array.
                JSONArray jsonPresetItems = (JSONArray) jsonPreset.get("presetItems");
                parsePresetItems(jsonPresetItems, presetData);
                presetData.setInternalChange(true);
                layoutData.addPresetData(presetData);
            }
        }
    }

    /**
     * Each item is added before the next one is created, so createPresetItemData sees the items
     * added so far. For a new empty preset the items therefore get oids 0, 1, 2 and so on.
     */
    private static void parsePresetItems(JSONArray jsonPresetItems, PresetData presetData) {
        for (final Iterator iter = jsonPresetItems.iterator(); iter.hasNext();) {
            JSONObject jsonPresetItem = (JSONObject) iter.next();
            if (jsonPresetItem != null) {
                PresetItemData presetItemData = presetData.createPresetItemData();
                Object objConsoleId = jsonPresetItem.get("consoleId");
                if (objConsoleId != null) {
                    presetItemData.setConsoleId(Long.class.cast(objConsoleId).intValue());
                }
                Object objCpuId = jsonPresetItem.get("cpuId");
                if (objCpuId != null) {
                    presetItemData.setCpuId(Long.class.cast(objCpuId).intValue());
                }
                Object objConnectionState = jsonPresetItem.get("connectionState");
                if (objConnectionState != null) {
                    presetItemData.setConnectionState(Constants.ConnectionState.valueOf(String.valueOf(objConnectionState)));
                }
                presetItemData.setInternalChange(true);
                presetData.addPresetItemData(presetItemData);
            }
        }
    }

    /**
     * Each name is looked up among the active users and groups, and only the first exact,
     * case-sensitive match is added. Names with no match are dropped without notice.
     */
    @SuppressWarnings("unchecked")
    private static void parseUsers(JSONArray jsonUsers, LayoutData layoutData) {
        for (final Iterator iter = jsonUsers.iterator(); iter.hasNext();) {
            JSONObject jsonUser = (JSONObject) iter.next();
            if (jsonUser != null) {
                Object objName = jsonUser.get("name");
                if (objName != null) {
                    String userName = String.valueOf(objName);
                    for (final UserData userData : layoutData.getConfigDataManager().getActiveUsersAndGroups()) {
                        if (userData.getName().equals(userName)) {
                            layoutData.addUserData(userData);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the layout configuration file to a tera device.
     *
     * @param layoutsData Layout data to write
     * @param model       Representation of the connected device.
     * @return true if it was successful and otherwise false.
     */
    public static boolean save(LayoutsData layoutsData, TeraSwitchDataModel model) {
        // The JSON text is written to the same config file that load reads.
        final JSONObject json = layoutsToJson(layoutsData);
        final byte[] configFile = json.toJSONString().getBytes();
        try {
            // The redundancy state from the system configuration is passed to the transfer along
            // with the target path.
            boolean isRedundancyActive = model.getConfigData().getSystemConfigData().isRedactive();
            FileTransfer.write(configFile, CONFIG_PATH, DEFAULT_LAYOUT_NAME, model.getController(), isRedundancyActive);
            return true;
        } catch (ConfigException | DeviceConnectionException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
            return false;
        }
    }

    /**
     * Exports a layout configuration file as .json file.
     *
     * @param layoutsData Complete data to write
     * @param layoutFileName          Name of the file
     * @return true if exporting was successful, otherwise false
     */
    public static boolean exportLayouts(LayoutsData layoutsData, String layoutFileName) {
        final JSONObject json = layoutsToJson(layoutsData);
        // try-with-resources closes the writer on both success and failure. The JSON is the same
        // as the one saved to the device, so a file exported here can be read back with
        // importLayouts.
        try (FileWriter file = new FileWriter(layoutFileName, StandardCharsets.UTF_8)) {
            file.write(json.toJSONString());
            file.flush();
            return true;
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
            return false;
        }
    }

    /**
     * Builds the root object with the version and one entry per layout, in list order. Layout and
     * preset ids are written, but jsonToLayouts does not read them back.
     */
    @SuppressWarnings("unchecked")
    private static JSONObject layoutsToJson(LayoutsData layoutsData) {
        final JSONObject json = new JSONObject();
        final JSONArray layouts = new JSONArray();
        json.put("version", layoutsData.getVersion());
        for (final LayoutData layoutData : layoutsData.getLayoutDatas()) {
            final JSONObject layout = new JSONObject();
            final JSONArray screens = new JSONArray();
            final JSONArray users = new JSONArray();
            final JSONArray presets = new JSONArray();
            layout.put("id", layoutData.getId());
            layout.put("name", layoutData.getName());
            // width + height
            int layoutMinX = Integer.MAX_VALUE;
            int layoutMinY = Integer.MAX_VALUE;
            int layoutWidth = 0;
            int layoutHeight = 0;
            for (final ScreenData screenData : layoutData.getScreenDatas()) {
                final JSONObject screen = new JSONObject();
                if (layoutMinX > screenData.getX()) {
                    layoutMinX = screenData.getX();
                }
                if (layoutMinY > screenData.getY()) {
                    layoutMinY = screenData.getY();
                }
                // The far edge is the largest x + width over all screens, and likewise the largest
                // y + height for the height.
                if (screenData.getX() + screenData.getWidth() > layoutWidth) {
                    layoutWidth = screenData.getX() + screenData.getWidth();
                }
                if (screenData.getY() + screenData.getHeight() > layoutHeight) {
                    layoutHeight = screenData.getY() + screenData.getHeight();
                }
                screen.put("id", screenData.getDeviceId());
                screen.put("x", screenData.getX());
                screen.put("y", screenData.getY());
                screen.put("w", screenData.getWidth());
                screen.put("h", screenData.getHeight());
                // Orientation and ratio are stored as strings, which parseScreens maps back with
                // valueOf. A null value here would throw NullPointerException.
                screen.put("orientation", screenData.getOrientation().toString());
                screen.put("ratio", screenData.getRatio().toString());
                screens.add(screen);
            }
            layout.put("screens", screens);
            // layout size includes the smallest screen offset; a layout without screens has size 0
            layout.put("width", screens.isEmpty() ? 0 : layoutWidth + layoutMinX);
            layout.put("height", screens.isEmpty() ? 0 : layoutHeight + layoutMinY);
            for (final UserData userData : layoutData.getUserDatas()) {
                final JSONObject user = new JSONObject();
                user.put("name", userData.getName());
                users.add(user);
            }
            layout.put("users", users);
            for (final PresetData presetData : layoutData.getPresetDatas()) {
                final JSONObject preset = new JSONObject();
                final JSONArray presetItems = new JSONArray();
                preset.put("id", presetData.getId());
                preset.put("name", presetData.getName());
                for (final PresetItemData presetItemData : presetData.getPresetItemDatas()) {
                    final JSONObject presetItem = new JSONObject();
                    presetItem.put("consoleId", presetItemData.getConsoleId());
                    presetItem.put("cpuId", presetItemData.getCpuId());
                    // Written as a string, which parsePresetItems turns back into a
                    // ConnectionState with valueOf.
                    presetItem.put("connectionState", presetItemData.getConnectionState().toString());
                    presetItems.add(presetItem);
                }
                preset.put("presetItems", presetItems);
                presets.add(preset);
            }
            layout.put("presets", presets);
            layouts.add(layout);
        }
        json.put("layouts", layouts);
        return json;
    }
}
