/*
 * Keeps the mark tags in memory and in private files. reload first migrates legacy tag files,
 * reading and then deleting them. It then loads presets from the saved default file or from the
 * bundled resource, adds the user file, and splits the combined set into custom tags (type 2) and
 * presets. addTag and removeTag change only the two lists and set dirty. save writes both lists
 * and records the initialised flag in the key-value store, so later reloads read the saved default
 * file instead of the resource.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.Context;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
	
	private Context context;
	private KeyValueStore preferences;
	/**
	 * Because the set compares tags by name, addAll keeps the first tag loaded for a name, in
	 * insertion order. With the load order legacy, then default, then user, a user tag named like
	 * an existing preset keeps the preset's type.
	 */
	private Set<MarkTag> allTags;
	private List<MarkTag> customTags;
	private List<MarkTag> presetTags;
	private XmlTagParser tagReader;
	private TagXmlWriter tagWriter;
	/**
	 * Set when the lists differ from what was last saved, when defaults came from the resource, or
	 * when legacy data was migrated; writeTagFile clears it.
	 */
	private boolean dirty;
	
	private static final String TAG_FILE_USER = "user_added_tags.xml";
	private static final String TAG_FILE_DEFAULT = "tag_default_updated.xml";
	
	private static final String KEY_DEFAULT_TAG_INITED = "key_default_tag_inited_v1";
	
	
	public TagManager(){
		dirty = false;
		allTags = new LinkedHashSet<MarkTag>();
		customTags = new ArrayList<MarkTag>();
		presetTags = new ArrayList<MarkTag>();
		context = ServiceLocator.getInstance().getContext();
		preferences = ServiceLocator.getInstance().getService(KeyValueStore.class);
		tagWriter = new TagXmlWriter();
		tagReader = new XmlTagParser(context);
		reload();
	}
	
	
	private static final String OLD_TAG_FILE = "mark_tags.xml";
	
	/**
	 * OLD_TAG_FILE takes priority; the pair of legacy files is read only when it is absent. Each
	 * file is deleted after reading, so migration happens once. The returned flag is ignored by
	 * reload. Only the legacy pair sets dirty (through loadLegacyTags).
	 */
	private boolean loadStoredTags() {
		boolean tagFileExists = false;
		if(FileUtils.fileExists(context, OLD_TAG_FILE)){
			tagFileExists = true;
			allTags.addAll(tagReader.loadFromFile(OLD_TAG_FILE));
			FileUtils.deleteFile(FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), OLD_TAG_FILE));
		}else if(FileUtils.fileExists(context, "user_mark.xml")||FileUtils.fileExists(context, "preset_mark.xml")){
			tagFileExists = true;
			allTags.addAll(loadLegacyTags("preset_mark.xml"));
			allTags.addAll(loadLegacyTags("user_mark.xml"));
			FileUtils.deleteFile(FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "preset_mark.xml"));
			FileUtils.deleteFile(FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "user_mark.xml"));
		}
		return tagFileExists;
	}
	
	
	
	/**
	 * The whole body is inside one try, so an exception partway leaves the lists partly filled.
	 * Falling back to the resource sets dirty, which makes the next save write both files and set
	 * KEY_DEFAULT_TAG_INITED.
	 */
	public void reload() {
		try{
			if(tagReader == null){
				tagReader = new XmlTagParser(ServiceLocator.getInstance().getContext());			
			}
			allTags.clear();
			customTags.clear();
			presetTags.clear();
			loadStoredTags();
			boolean defaultTagInited = preferences.getBoolean(KEY_DEFAULT_TAG_INITED, false);
			// Both the flag and the file are needed. If the saved default file is gone, the
			// resource defaults are loaded again even though the flag is still true.
			if(defaultTagInited&&FileUtils.fileExists(context, TAG_FILE_DEFAULT)){
				allTags.addAll(tagReader.loadFromFile(TAG_FILE_DEFAULT));			
			}else{
				allTags.addAll(tagReader.loadFromResource(R.xml.mark_default_tags));
				dirty = true;
			}
			if(FileUtils.fileExists(context, TAG_FILE_USER)){
				allTags.addAll(tagReader.loadFromFile(TAG_FILE_USER));
			}
			// Type 2 goes to customTags; any other value, including 0 and 1 from legacy files,
			// goes to presetTags.
			for(MarkTag entry:allTags){
				if(entry.getType()==2){
					customTags.add(entry);
				}else{
					presetTags.add(entry);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks presets only, by exact case-sensitive name; a null or empty tag gives false.
	 */
	public boolean containsTag(String tag){
		boolean result = false;
		if (!TextUtils.isEmpty(tag)) {
			Iterator<MarkTag> iter = presetTags.iterator();
			while (iter.hasNext()) {
				if (tag.equals(iter.next().getName())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * parseTagFile returns null on a parse failure, which is treated like an empty file; dirty is
	 * set only when at least one tag was read.
	 */
	private List<MarkTag> loadLegacyTags(String fileName){
		List<MarkTag> storedItems = new ArrayList<MarkTag>();
		if(FileUtils.fileExists(context, fileName)){
			List<MarkTag> items = parseTagFile(fileName);
			if (items != null && items.size() > 0) {
				storedItems.addAll(items);
				dirty = true;
			}
		}
		return storedItems;
	}
	
	/**
	 * 根据 tag 配置文件，获取标签。
	 * @return 一个保存了标签(MarkTag)的list
	 */
	private List<MarkTag> parseTagFile(String tagFile) {
		DomTagReader tagReader = new DomTagReader(context);
		return tagReader.loadTags(tagFile);
	}
	
	/**
	 * Returns a new list with presets first, then custom tags; changing it does not affect the
	 * manager.
	 */
	public List<MarkTag> getAllTags() {
		List<MarkTag> list = new ArrayList<MarkTag>();
		list.addAll(presetTags);
		list.addAll(customTags);
		return list;
	}
	
	public List<MarkTag> getPresetTags() {
		List<MarkTag> list = new ArrayList<MarkTag>();
		list.addAll(presetTags);
		return list;
	}
	
	public List<MarkTag> getCustomTags() {
		List<MarkTag> list = new ArrayList<MarkTag>();
		list.addAll(customTags);
		return list;
	}
	
	/**
	 * Writes nothing unless dirty. The flag is stored before the files are written.
	 */
	public void save(){
		if(dirty){
			preferences.putBoolean(KEY_DEFAULT_TAG_INITED, true);
			writeTagFile(TAG_FILE_USER, customTags);
			writeTagFile(TAG_FILE_DEFAULT,presetTags);
		}
	}
	
	
	private void writeTagFile(String fileName, List<MarkTag> tags){
		FileOutputStream fOutput;
		try {
			fOutput = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			OutputStreamWriter oWriter = new OutputStreamWriter(fOutput);
			tagWriter.writeTags(tags, oWriter);
			dirty = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removal matches by name through MarkTag.equals, and dirty is set even when no tag was
	 * removed.
	 */
	public void removeTag(MarkTag tag){
		if(tag.getType()==2){
			customTags.remove(tag);
			dirty = true;
		}else{
			presetTags.remove(tag);
			dirty = true;
		}
	}
	
	/**
	 * Matches names ignoring case, searches custom tags before presets, and removes only the first
	 * match.
	 */
	private void removeTagByName(String tagName){
		if(!TextUtils.isEmpty(tagName)){
			for(MarkTag tagEntity:customTags){
				if(tagName.equalsIgnoreCase(tagEntity.getName())){
					removeTag(tagEntity);
					return;
				}
			}
			for(MarkTag tagEntity:presetTags){
				if(tagName.equalsIgnoreCase(tagEntity.getName())){
					removeTag(tagEntity);
					return;
				}
			}
		}
	}
	
	/**
	 * Replaces any tag with the same name, ignoring case, then appends the new one to the list for
	 * its type. For example, adding a custom "Spam" while a preset "spam" exists moves that name
	 * from presets to custom tags. allTags is not updated here; only reload rebuilds it.
	 */
	public void addTag(MarkTag tag){
		if(tag!=null){
			removeTagByName(tag.getName());
			if(tag.getType()==2){
				customTags.add(tag);
			}else{
				presetTags.add(tag);
			}
			dirty = true;
		}
	}
	
	
}
