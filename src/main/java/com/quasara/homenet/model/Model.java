/*
 * Holds the app's connection settings, the saved list of homes and the data of whichever screen
 * the last server response described. A caller runs newConnection to check that an address is set,
 * builds the request with pageAddress, registers the request with startConnection, hands the body
 * to setXmlResponse and finishes with endConnection. endConnection parses the bytes through one
 * android.sax tree built in the constructor, and its listeners write straight into this object's
 * fields. Settings setters only mark a dirty flag, and archive rewrites the SharedPreferences when
 * that flag is set. Several page listeners also refresh the summary fields and raise
 * summaryRefreshNeeded when a value differs.
 */
package com.quasara.homenet.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.quasara.homenet.World;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Model {

	/**
	 * Host object used as the Context for preferences and media file deletion, and asked to
	 * refresh after each finished or cancelled connection.
	 */
	private World world;
	/**
	 * Written under the "Version" key, whose presence tells restore that preferences exist; it is
	 * also the idle value of message, which endConnection treats as "no message yet".
	 */
	private String version;
	/**
	 * Set by newConnection and cleared by endConnection or cancelConnection; while set,
	 * newConnection refuses to start another request.
	 */
	private boolean connecting;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private String session;
	// xml objects
	private byte[] xmlResponse;
	/**
	 * Built once in the constructor; its content handler is reused for every parse, so all
	 * listeners write into this one instance.
	 */
	private RootElement rootElement;
	// result properties
	private String process;
	private String success;
	private String failure;
	// screen properties
	private String screen;
	/**
	 * Holds the version string while idle, or the error text that endConnection sets when a
	 * request fails.
	 */
	private String message;
	/**
	 * Identity token of the request in flight; endConnection compares references against it to
	 * drop replies that no longer belong to the current request.
	 */
	private Object asyncConnection;
	/**
	 * Opaque value stored by startConnection and returned by getGoal; this class never interprets
	 * it.
	 */
	private int goal;
	// image properties
	private String mediaType;
	/**
	 * Name of a file owned by this model; it is deleted through world whenever it is replaced or a
	 * new connection starts.
	 */
	private String mediaFile;
	// settings page properties
	private String settingsPage;
	private String settingsName;
	private String settingsAddress;
	private String settingsPort;
	private String settingsSecurePort;
	private boolean settingsUseSecurity;
	private String settingsPassword;
	private boolean settingsSavePassword;
	private boolean settingsAutoConnect;
	private boolean settingsAutoVoice;
	/**
	 * Dirty flag for the persisted settings; archive writes only when it is true and clears it
	 * first.
	 */
	private boolean settingsChanged;
	/**
	 * Saved homes with the most recently connected one at index 0, because addHome inserts or
	 * moves matches to the front.
	 */
	private ArrayList<Home> homes;
	// temporary iteration objects
	private String weatherItem;
	// summary page properties
	private String summaryDateTime;
	private String summarySunrise;
	private String summarySunset;
	private String summaryHouseMode;
	private String summaryHouseModeTime;
	private String summaryTemperature;
	private String summarySecuritySystem;
	private String summaryNewMessages;
	private String summaryLastPhoneCall;
	/**
	 * Raised whenever a Modes, Phone, HVAC or Security response changes a summary value; only the
	 * caller clears it, through setSummaryRefreshNeeded.
	 */
	private boolean summaryRefreshNeeded;
	// device page properties
	private String deviceFilter;
	/**
	 * Only stored and returned here.
	 */
	private boolean locationFilter;
	private ArrayList<Device> devices;
	/**
	 * Index into devices of the first device of each location group, in the order the groups
	 * appear.
	 */
	private ArrayList<Integer> deviceSectors;
	// mode page properties
	private String houseMode;
	private String houseModeTime;
	private ArrayList<String> modes;
	// scene page properties
	private String successScene;
	private ArrayList<String> scenes;
	// group page properties
	private String successGroup;
	private String successAction;
	private ArrayList<String> groups;
	// task page properties
	private String successTask;
	private ArrayList<String> tasks;
	// voice page properties
	private int voiceNoise;
	private String voiceText;
	private String voiceFile;
	// phone page properties
	private String phoneNewMessages;
	private String phoneSavedMessages;
	private String phoneLastCallIn;
	private String phoneLastCallOut;
	private String phoneMailbox;
	/**
	 * One of NEW, SAVED, IN, OUT, BLOCKED or DIRECTORY, set by whichever of the Messages, Calls or
	 * Directory pages was parsed last.
	 */
	private String phoneFilter;
	private boolean phoneRefreshNeeded;
	private ArrayList<Mailbox> mailboxes;
	private ArrayList<MailboxEntry> messages;
	// directory page properties
	private ArrayList<DirectoryEntry> directory;
	// hvac page properties
	private String hvacCurrent;
	private ArrayList<Thermostat> hvac;
	// security page properties
	private String securityStatus;
	private boolean securityBypass;
	private boolean securityRestore;
	private int securityBypassed;
	private int securityOpened;
	private ArrayList<SecurityMode> securityModes;
	private ArrayList<SecurityZone> securityZones;
	// home theater page properties
	private HtDevice htDevice;
	/**
	 * Button names collected between the start and the end of a Buttons element, then copied into
	 * htDevice as an array.
	 */
	private ArrayList<String> htButtons;
	private ArrayList<HtDevice> htDevices;
	// media center page properties
	private String dmcFilter;
	private String dmcState;
	private String dmcLocation;
	/**
	 * Music list under construction between the start and the end of a DMC List element; Song
	 * listeners add to it.
	 */
	private MusicList dmcList;
	private ArrayList<MusicList> dmcLists;
	private ArrayList<String> dmcLocations;
	// video page properties
	private String videoFilter;
	private ArrayList<Video> videos;
	// schedule page properties
	private ArrayList<Schedule> schedules;
	// weather page properties
	private ArrayList<String> weather;
	// stock page properties
	private ArrayList<Stock> stocks;
	// sport page properties
	private Sport sport;
	private ArrayList<Sport> sports;
	// tv page properties
	private boolean tvFavorites;
	/**
	 * Channel under construction while a Channel element is open; Program listeners add to it.
	 */
	private TvChannel channel;
	private ArrayList<TvChannel> tvList;
	// shopping pages
	private ArrayList<Shopping> shopping;
	private ArrayList<String> shoppingItems;

	/**
	 * Parses an attribute as a whole number and returns 0 for null, empty, non-numeric or
	 * out-of-range text; for example "12" gives 12, while "abc" and "99999999999" both give 0
	 * because the NumberFormatException is swallowed.
	 */
	private int getInteger(String number) {
		int n = 0;
		if (number != null && number.length() != 0) {
			try{n = Integer.parseInt(number);}catch(NumberFormatException x){}
		}
		return n;
	}

	/**
	 * Sets up defaults and loads the stored settings, then registers one listener per element path
	 * of the HomeNet response; each page listener clears its lists so every response replaces, not
	 * appends to, what the previous one left.
	 */
	public Model(World world) {
		this.world = world;
		version = "1.0";
		homes = new ArrayList<Home>();
		// homes has to be allocated before restore, since restore fills it and its closing archive
		// reads its size.
		restore();
		// init devices list
		devices = new ArrayList<Device>();
		deviceSectors = new ArrayList<Integer>();
		// init modes list
		modes = new ArrayList<String>();
		// init scenes list
		scenes = new ArrayList<String>();
		// init groups list
		groups = new ArrayList<String>();
		// init tasks list
		tasks = new ArrayList<String>();
		// init mailboxes list
		mailboxes = new ArrayList<Mailbox>();
		// init messages list
		messages = new ArrayList<MailboxEntry>();
		// init directory list
		directory = new ArrayList<DirectoryEntry>();
		// init hvac list
		hvac = new ArrayList<Thermostat>();
		securityModes = new ArrayList<SecurityMode>();
		securityZones = new ArrayList<SecurityZone>();
		// init home theater
		htDevices = new ArrayList<HtDevice>();
		dmcLists = new ArrayList<MusicList>();
		dmcLocations = new ArrayList<String>();
		// init videos list
		videos = new ArrayList<Video>();
		// init schedules list
		schedules = new ArrayList<Schedule>();
		// init weather list
		weather = new ArrayList<String>();
		// init stocks list
		stocks = new ArrayList<Stock>();
		// init sports list
		sports = new ArrayList<Sport>();
		// init tv list
		tvList = new ArrayList<TvChannel>();
		// init shopping list
		shopping = new ArrayList<Shopping>();
		shoppingItems = new ArrayList<String>();
		// init voice properties
		voiceNoise = 30;
		// init xml factory objects
		rootElement = new RootElement("HomeNet");
		rootElement.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Settings";
		} });
		// Process reports the outcome of a command rather than a page, so its listener does not
		// change screen.
		Element result = rootElement.getChild("Process");
		result.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			process = attributes.getValue("Folder");
			success = attributes.getValue("Success");
			failure = attributes.getValue("Message");
		} });
		Element page = rootElement.getChild("Summary");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Summary";
		} });
		// End-text listeners get the element's body text once the element closes, so each summary
		// field takes the whole text of its element.
		Element child = page.getChild("DateTime");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summaryDateTime = body;
		} });
		child = page.getChild("Sunrise");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summarySunrise = body;
		} });
		child = page.getChild("Sunset");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summarySunset = body;
		} });
		child = page.getChild("HouseMode");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summaryHouseMode = body;
		} });
		child = page.getChild("HouseTime");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summaryHouseModeTime = body;
		} });
		child = page.getChild("Temperature");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summaryTemperature = body;
		} });
		child = page.getChild("SecuritySystem");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summarySecuritySystem = body;
		} });
		child = page.getChild("NewMessages");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summaryNewMessages = body;
		} });
		child = page.getChild("LastPhoneCall");
		child.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			summaryLastPhoneCall = body;
		} });
		// Clearing both lists here makes the device and sector lists describe only this response.
		page = rootElement.getChild("Devices");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Devices";
			deviceFilter = attributes.getValue("Filter");
			devices.clear();
			deviceSectors.clear();
		} });
		// Each device also gets a sector number grouping neighbouring devices that share a
		// location.
		child = page.getChild("Device");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Device device = new Device();
			String s;
			device.setName(attributes.getValue("Name"));
			device.setType(attributes.getValue("Type"));
			s = attributes.getValue("Location");
			device.setLocation(s);
			device.setDevice(attributes.getValue("Device"));
			device.setStatus(attributes.getValue("Status"));
			device.setDimmed(getInteger(attributes.getValue("Dimmed")));
			// check for new location
			int n = devices.size();
			if(n == 0)
				deviceSectors.add(0);
			else {
				Device last = devices.get(n - 1);
				String prev = last.getLocation();
				// Null and empty locations count as equal, so a blank after a blank stays in the
				// same group, while a blank after a named location, or any change of name, starts
				// a new group.
				if((s == null || s.length() == 0) ? (prev != null && prev.length() != 0) : !s.equals(prev)) {
					deviceSectors.add(n);
					device.setSector(last.getSector() + 1);
				} else
					device.setSector(last.getSector());
			}
			devices.add(device);
		} });
		page = rootElement.getChild("Modes");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Modes";
			modes.clear();
		} });
		// Null-aware comparisons copy the current mode and time into the summary only when they
		// differ, so the refresh flag is raised only on a real change.
		child = page.getChild("Current");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			// load current mode and time
			houseMode = attributes.getValue("Name");
			if(summaryHouseMode == null ? houseMode != null : !summaryHouseMode.equals(houseMode)) {
				summaryHouseMode = houseMode;
				summaryRefreshNeeded = true;
			}
			houseModeTime = attributes.getValue("Time");
			if(summaryHouseModeTime == null ? houseModeTime != null : !summaryHouseModeTime.equals(houseModeTime)) {
				summaryHouseModeTime = houseModeTime;
				summaryRefreshNeeded = true;
			}
		} });
		child = page.getChild("Mode");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String name = attributes.getValue("Name");
			// Blank or missing names are skipped so the list holds only usable entries; the same
			// rule applies to scenes, groups, tasks, buttons, locations, songs and shopping items.
			if(name != null && name.length() != 0) modes.add(name);
		} });
		page = rootElement.getChild("Scenes");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Scenes";
			scenes.clear();
			// load success flag
			successScene = attributes.getValue("Success");
		} });
		child = page.getChild("Scene");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String name = attributes.getValue("Name");
			if(name != null && name.length() != 0) scenes.add(name);
		} });
		page = rootElement.getChild("Groups");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Groups";
			groups.clear();
			// load success flag
			successGroup = attributes.getValue("Success");
			// Group results carry both a success value and the action it refers to;
			// clearSuccessGroup resets both together.
			successAction = attributes.getValue("Action");
		} });
		child = page.getChild("Group");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String name = attributes.getValue("Name");
			if(name != null && name.length() != 0) groups.add(name);
		} });
		page = rootElement.getChild("Tasks");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Tasks";
			tasks.clear();
			// load success flag
			successTask = attributes.getValue("Success");
		} });
		child = page.getChild("Task");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String name = attributes.getValue("Name");
			if(name != null && name.length() != 0) tasks.add(name);
		} });
		// File and Text are read once each: getVoiceFile and getVoiceText hand the value over and
		// reset it to null.
		page = rootElement.getChild("Voice");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Voice";
			// load voice result
			voiceFile = attributes.getValue("File");
			voiceText = attributes.getValue("Text");
		} });
		page = rootElement.getChild("Phone");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Phone";
			String s;
			// phone details from here
			phoneNewMessages = attributes.getValue("New");
			// The summary line is built from the New attribute; for example New="3" gives "3 New
			// Voice Messages", and the summary flag is raised only when the text changes.
			s = phoneNewMessages + " New Voice Messages";
			if(!s.equals(summaryNewMessages)) {
				summaryNewMessages = s;
				summaryRefreshNeeded = true;
			}
			phoneSavedMessages = attributes.getValue("Saved");
			phoneLastCallIn = attributes.getValue("In");
			// A missing or empty last incoming call shows as "None" on the summary.
			s = phoneLastCallIn == null || phoneLastCallIn.length() == 0 ? "None" : phoneLastCallIn;
			if(!s.equals(summaryLastPhoneCall)) {
				summaryLastPhoneCall = s;
				summaryRefreshNeeded = true;
			}
			phoneLastCallOut = attributes.getValue("Out");
			// reset data structure
			mailboxes.clear();
		} });
		child = page.getChild("Mailbox");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Mailbox mbox = new Mailbox();
			mbox.setName(attributes.getValue("Name"));
			mbox.setCount(attributes.getValue("New"));
			mailboxes.add(mbox);
		} });
		page = rootElement.getChild("Messages");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Messages";
			// save mailbox info
			phoneMailbox = attributes.getValue("Box");
			// Only the exact text "True" marks the listing as new; any other value, or none, gives
			// SAVED.
			phoneFilter = "True".equals(attributes.getValue("New")) ? "NEW" : "SAVED";
			// Raised on every Messages response; the caller clears it through
			// setPhoneRefreshNeeded.
			phoneRefreshNeeded = true;
			// reset data structure
			messages.clear();
		} });
		child = page.getChild("Message");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			MailboxEntry item = new MailboxEntry();
			item.setDate(attributes.getValue("Date"));
			item.setTime(attributes.getValue("Time"));
			item.setName(attributes.getValue("Name"));
			item.setNumber(attributes.getValue("Number"));
			item.setLength(attributes.getValue("Length"));
			item.setFile(attributes.getValue("File"));
			// A message counts as new when the whole listing is new or when its own New attribute
			// is exactly "True".
			item.setNew("NEW".equals(phoneFilter) || "True".equals(attributes.getValue("New")));
			messages.add(item);
		} });
		page = rootElement.getChild("Calls");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Calls";
			// get filter for later
			phoneFilter = "In".equals(attributes.getValue("Type")) ? "IN" : "OUT";
			// reset data structure
			messages.clear();
		} });
		child = page.getChild("Call");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			MailboxEntry item = new MailboxEntry();
			item.setDate(attributes.getValue("Date"));
			item.setTime(attributes.getValue("Time"));
			item.setName(attributes.getValue("Name"));
			item.setNumber(attributes.getValue("Number"));
			messages.add(item);
		} });
		page = rootElement.getChild("Directory");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Directory";
			// save blocked flag for later
			phoneFilter = "Blocked".equals(attributes.getValue("Type")) ? "BLOCKED" : "DIRECTORY";
			// reset data structure
			directory.clear();
		} });
		child = page.getChild("Entry");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			DirectoryEntry item = new DirectoryEntry();
			item.setLast(attributes.getValue("Last"));
			item.setFirst(attributes.getValue("First"));
			item.setCompany(attributes.getValue("Company"));
			item.setStreet(attributes.getValue("Street"));
			item.setCity(attributes.getValue("City"));
			item.setState(attributes.getValue("State"));
			item.setZip(attributes.getValue("Zip"));
			item.setPhone(attributes.getValue("Phone"));
			item.setWork(attributes.getValue("Work"));
			item.setCell(attributes.getValue("Cell"));
			item.setFax(attributes.getValue("Fax"));
			directory.add(item);
		} });
		page = rootElement.getChild("HVAC");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "HVAC";
			// reset data structure
			hvac.clear();
		} });
		child = page.getChild("Thermostat");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Thermostat item = new Thermostat();
			String s;
			item.setName(attributes.getValue("Name"));
			item.setZone(attributes.getValue("Zone"));
			s = attributes.getValue("Temperature");
			item.setTemperature(s);
			// hvac is empty only before the first thermostat is added, so only the first
			// thermostat of a response feeds the summary temperature.
			if(hvac.isEmpty()) {
				if(s == null ? summaryTemperature != null : !s.equals(summaryTemperature)) {
					summaryTemperature = s;
					summaryRefreshNeeded = true;
				}
			}
			// A non-empty Setting is stored as the heating value alone; without it the separate
			// Cool and Heat attributes are stored instead.
			s = attributes.getValue("Setting");
			if(s == null || s.length() == 0) {
				item.setCooling(attributes.getValue("Cool"));
				item.setHeating(attributes.getValue("Heat"));
			} else
				item.setHeating(s);
			item.setMode(attributes.getValue("Mode"));
			item.setFan(attributes.getValue("Fan"));
			hvac.add(item);
		} });
		page = rootElement.getChild("Security");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Security";
			// load security status
			securityStatus = attributes.getValue("Status");
			// Null-aware comparison so the summary security status and refresh flag change only
			// when the status really differs.
			if(securityStatus == null ? summarySecuritySystem != null :
			!securityStatus.equals(summarySecuritySystem)) {
				summarySecuritySystem = securityStatus;
				summaryRefreshNeeded = true;
			}
			// Only the exact text "True" sets these flags, and missing or bad counts become 0
			// through getInteger.
			securityBypass = "True".equals(attributes.getValue("Bypass"));
			securityRestore = "True".equals(attributes.getValue("Restore"));
			securityBypassed = getInteger(attributes.getValue("Bypassed"));
			securityOpened = getInteger(attributes.getValue("Opened"));
			// reset data structures
			securityModes.clear();
			securityZones.clear();
		} });
		// Registered under Security, so these Mode elements do not touch the house modes list of
		// the Modes page.
		child = page.getChild("Mode");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			SecurityMode sm = new SecurityMode();
			sm.setName(attributes.getValue("Name"));
			sm.setValue(attributes.getValue("Value"));
			securityModes.add(sm);
		} });
		child = page.getChild("Zone");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			SecurityZone sz = new SecurityZone();
			sz.setName(attributes.getValue("Name"));
			sz.setNumber(attributes.getValue("Number"));
			sz.setStatus(attributes.getValue("Status"));
			securityZones.add(sz);
		} });
		page = rootElement.getChild("HT");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "HT";
			// reset data structure
			htDevices.clear();
		} });
		Element child2 = page.getChild("Device");
		// Element listeners pair start and end, so a device is created when its element opens and
		// added only once all its nested buttons have been read.
		child2.setElementListener(new ElementListener() {
		public void start(Attributes attributes) {
			// create home theater device
			htDevice = new HtDevice();
			// save device name
			htDevice.setName(attributes.getValue("Name"));
		} 
		public void end() {
			// add device to list
			htDevices.add(htDevice);
			htDevice = null;
		} });
		// Button names collect into a temporary list that becomes the device's button array when
		// Buttons closes; this relies on Buttons sitting inside a Device element, which sets
		// htDevice.
		Element child3 = child2.getChild("Buttons");
		child3.setElementListener(new ElementListener() {
		public void start(Attributes attributes) {
			htButtons = new ArrayList<String>();
		}
		public void end() {
			htDevice.setButtons(htButtons.toArray(new String[0]));
			htButtons = null;
		} });
		child = child3.getChild("Button");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String name = attributes.getValue("Name");
			if(name != null && name.length() != 0) htButtons.add(name);
		} });
		page = rootElement.getChild("DMC");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "DMC";
			// save filter
			dmcFilter = attributes.getValue("Filter");
			// save status
			dmcState = attributes.getValue("State");
			// Filter, state and location describe the media center as a whole and are read before
			// the lists are cleared and refilled.
			dmcLocation = attributes.getValue("Location");
			// reset data structures
			dmcLists.clear();
			dmcLocations.clear();
		} });
		child = page.getChild("Location");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String name = attributes.getValue("Name");
			if(name != null && name.length() != 0) dmcLocations.add(name);
		} });
		// Each List becomes a MusicList that is filled by its Song children and appended when the
		// List closes.
		child2 = page.getChild("List");
		child2.setElementListener(new ElementListener() {
		public void start(Attributes attributes) {
			// create music list
			dmcList = new MusicList();
			// save list name
			dmcList.setName(attributes.getValue("Name"));
		} 
		public void end() {
			// add music list
			dmcLists.add(dmcList);
			dmcList = null;
		} });
		child = child2.getChild("Song");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String name = attributes.getValue("Name");
			if(name != null && name.length() != 0) dmcList.addSong(name);
		} });
		page = rootElement.getChild("DVC");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "DVC";
			// save filter
			videoFilter = attributes.getValue("Filter");
			// reset data structure
			videos.clear();
		} });
		child = page.getChild("Video");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Video item = new Video();
			item.setType(attributes.getValue("Type"));
			item.setName(attributes.getValue("Name"));
			videos.add(item);
		} });
		// Task here is registered under Schedules, which is a different path from the Tasks page's
		// Task elements.
		page = rootElement.getChild("Schedules");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Schedules";
			// reset data structure
			schedules.clear();
		} });
		child = page.getChild("Task");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Schedule item = new Schedule();
			item.setItem(attributes.getValue("Item"));
			item.setAction(attributes.getValue("Action"));
			item.setDate(attributes.getValue("Date"));
			item.setTime(attributes.getValue("Time"));
			item.setEnd(attributes.getValue("End"));
			item.setDay(attributes.getValue("Day"));
			item.setType(attributes.getValue("Type"));
			schedules.add(item);
		} });
		page = rootElement.getChild("Weather");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Weather";
			// reset data structure
			weather.clear();
			// look for location
			String loc = attributes.getValue("Zip");
			if(loc != null && loc.length() != 0)
				loc = "For ZIP Code: " + loc;
			else {
				loc = attributes.getValue("Postal");
				if(loc != null && loc.length() != 0)
					loc = "For Postal Code: " + loc;
				else {
					loc = attributes.getValue("City");
					if(loc != null && loc.length() != 0)
						loc = "For: " + loc;
					else
						loc = "Location: Unavailable";
				}
			}
			weather.add(loc);
		} });
		child = page.getChild("WeatherItem");
		// Text element listeners deliver start attributes and body text separately, so the day
		// prefix waits in weatherItem; Day="Mon" with body "Sunny" adds "Mon: Sunny", and a
		// missing Day gives "Day: Sunny".
		child.setTextElementListener(new TextElementListener() {
		public void start(Attributes attributes) {
			String day = attributes.getValue("Day");
			weatherItem = (day == null || day.length() == 0) ? "Day: " : day + ": ";
		}
		public void end(String body) {
			weather.add(weatherItem + body);
			weatherItem = null;
		} });
		page = rootElement.getChild("Stocks");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Stocks";
			// reset data structure
			stocks.clear();
		} });
		child = page.getChild("Stock");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Stock item = new Stock();
			item.setSymbol(attributes.getValue("Symbol"));
			item.setEnglish(attributes.getValue("English"));
			item.setDate(attributes.getValue("Date"));
			item.setTime(attributes.getValue("Time"));
			item.setPrice(attributes.getValue("Price"));
			item.setVolume(attributes.getValue("Volume"));
			item.setDelta(attributes.getValue("Delta"));
			item.setChange(attributes.getValue("Change"));
			item.setExchange(attributes.getValue("Exchange"));
			stocks.add(item);
		} });
		page = rootElement.getChild("Sports");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Sports";
			// reset data structure
			sports.clear();
		} });
		child2 = page.getChild("Sport");
		// Scores are attached to the open sport, and the sport is appended only when its element
		// closes.
		child2.setElementListener(new ElementListener() {
		public void start(Attributes attributes) {
			// create sport object
			sport = new Sport();
			// save header data
			sport.setName(attributes.getValue("Name"));
		}
		public void end() {
			// add sport
			sports.add(sport);
			sport = null;
		} });
		child = child2.getChild("Score");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Score item = new Score();
			item.setDate(attributes.getValue("Date"));
			item.setStatus(attributes.getValue("Status"));
			item.setT1(attributes.getValue("T1"));
			item.setS1(attributes.getValue("S1"));
			item.setT2(attributes.getValue("T2"));
			item.setS2(attributes.getValue("S2"));
			sport.addScore(item);
		} });
		page = rootElement.getChild("TV");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "TV";
			// Only the exact text "True" marks the channel list as favorites.
			tvFavorites = "True".equals(attributes.getValue("Favorites"));
			tvList.clear();
		} });
		child2 = page.getChild("Channel");
		// Programs are attached to the open channel, and the channel is appended only when its
		// element closes.
		child2.setElementListener(new ElementListener() {
		public void start(Attributes attributes) {
			// create channel object
			channel = new TvChannel();
			// save header data
			channel.setName(attributes.getValue("Name"));
		}
		public void end() {
			// add channel
			tvList.add(channel);
			channel = null;
		} });
		child = child2.getChild("Program");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			TvProgram item = new TvProgram();
			item.setTime(attributes.getValue("Time"));
			item.setName(attributes.getValue("Name"));
			channel.addProgram(item);
		} });
		page = rootElement.getChild("Shopping");
		page.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			screen = "Shopping";
			// reset data structures
			shopping.clear();
			shoppingItems.clear();
		} });
		// Item elements become dated shopping entries, while List elements under the same page
		// feed the separate plain list of item names.
		child = page.getChild("Item");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			Shopping item = new Shopping();
			item.setDate(attributes.getValue("Date"));
			item.setItem(attributes.getValue("Item"));
			shopping.add(item);
		} });
		child = page.getChild("List");
		child.setStartElementListener(new StartElementListener() {
		public void start(Attributes attributes) {
			String item = attributes.getValue("Item");
			if(item != null && item.length() != 0)
				shoppingItems.add(item);
		} });
	} // Model


	/**
	 * Prepares the model for a new request and returns true only when none is in progress and an
	 * address is configured. It clears the previous command result, deletes any old media file and
	 * drops unread response bytes first; with no address it sends the user back to Settings
	 * through cancelConnection and returns false.
	 */
	public boolean newConnection() {
		if(connecting) return false;
		// reload screen data
		process = null;
		success = null;
		failure = null;
		mediaType = null;
		if(mediaFile != null) {
			// clean up old media file
			world.deleteFile(mediaFile);
			mediaFile = null;
		}
		// clear old response
		xmlResponse = null;
		// reload settings data
		message = version;
		// validate address
		if(settingsAddress == null || settingsAddress.length() == 0) {
			// boot back to settings page
			screen = "Settings";
			cancelConnection();
			return false;
		}
		// signal connection thread
		connecting = true;
		return true;
	} // newConnection


	public String pageAddress(String page) {
		// save page for later
		settingsPage = page;
		// adjust page for address
		String target = page.replace(' ', '+');
		// build address based on settings
		if(settingsUseSecurity)
			return "443".equals(settingsSecurePort) ? "https://" + settingsAddress + "/" + target :
			"https://" + settingsAddress + ":" + settingsSecurePort + "/" + target;
		return "80".equals(settingsPort) ? "http://" + settingsAddress + "/" + target :
			"http://" + settingsAddress + ":" + settingsPort + "/" + target;
	} // pageAddress


	/**
	 * The bytes stay here until endConnection parses them, or until newConnection or
	 * cancelConnection drops them.
	 */
	public void setXmlResponse(byte[] data) {
		// connection thread saved xml to read
		xmlResponse = data;
	} // setXmlResponse


	/**
	 * Records which request is current; endConnection later acts only when given this same object
	 * reference.
	 */
	public void startConnection(Object async, int goal) {
		asyncConnection = async;
		this.goal = goal;
	} // startConnection


	/**
	 * Finishes the request identified by async: replies from a stale or cancelled request do
	 * nothing. It parses any stored response, turns a parse error into the exception text, chooses
	 * the message, may record the home and always refreshes the world for a matching request.
	 */
	public void endConnection(Object async, String exception) {
		// ignore stale connections
		if(asyncConnection == async) {
			// clear flags
			asyncConnection = null;
			connecting = false;
			// attempt to load xml
			if(xmlResponse != null) {
				// skip parsing if exception
				if(exception == null || exception.length() == 0) {
					// A parse is attempted only when the network step reported no error; the
					// factory, parser and reader are created fresh for every response.
					try {
						// build parser
						SAXParserFactory spf = SAXParserFactory.newInstance();
				        SAXParser sp = spf.newSAXParser();
				        XMLReader xr = sp.getXMLReader();
				        // keep external entities out of the response
				        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				        // start parsing xml
				        xr.setContentHandler(rootElement.getContentHandler());
				        xr.parse(new InputSource(new ByteArrayInputStream(xmlResponse)));
					} catch(Exception x) {
						// update overall exception
						exception = x.getMessage();
					}
				}
				// The bytes are dropped after the attempt whatever its outcome, so a response is
				// never parsed twice.
				xmlResponse = null;
			}
			// peek at network exception
			if(exception != null && exception.length() != 0 && (message == null ||
			message.length() == 0 || message.equals(version)))
				// invalid password
				message = "Invalid password or network error";
			else
				// add to summary page list
				if("Summary".equals(screen)) addHome();
			// update content view
			world.refresh();
		}
	} // endConnection


	/**
	 * Ends the current request from the client side: clearing the token makes a late endConnection
	 * for it a no-op, and the Cancel process with Success "True" lets screens show a finished
	 * command result.
	 */
	public void cancelConnection() {
		asyncConnection = null;
		connecting = false;
		// clear down xml response if any
		xmlResponse = null;
		// fake cancel thread
		process = "Cancel";
		success = "True";
		message = version;
		world.refresh();
	} // cancelConnection


	// access member properties
	public boolean isConnecting() { return asyncConnection != null; }
	public int getGoal() { return goal; }
	public String getSession() { return session; }
	public void setSession(String session) { this.session = session; }
	public String getProcess() { return process; }
	public void setProcess(String process) { this.process = process; }
	public String getSuccess() { return success; }
	public void setSuccess(String success) { this.success = success; }
	public String getFailure() { return failure; }
	public void setFailure(String failure) { this.failure = failure; }
	public String getMessage() { return message; }
	public String getVersion() { return version; }
	public String getScreen() { return screen; }
	public String getMediaType() { return mediaType; }
	public String getMediaFile() { return mediaFile; }

	/**
	 * The previous media file is deleted before the new name is stored, so this model keeps at
	 * most one media file.
	 */
	public void setMedia(String type, String file) {
		mediaType = type;
		if(mediaFile != null) world.deleteFile(mediaFile);
		mediaFile = file;
	} // setMedia


	// access settings tab data
	public String getSettingsPage() { return settingsPage; }

	/**
	 * Loads the settings and saved homes; the presence of the Version key separates a returning
	 * install from a first run. Homes are read with indices 1 through the stored count, and the
	 * closing archive writes only if something was marked changed.
	 */
	private void restore() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(world);
		if(sharedPrefs.contains("Version")) {
			// load preferences
			settingsName = sharedPrefs.getString("Name", null);
			settingsAddress = sharedPrefs.getString("Address", null);
			// The second argument is the value used when the key is missing, so older stores
			// without a port still get the same defaults as a first run.
			settingsPort = sharedPrefs.getString("Port", "10080");
			settingsSecurePort = sharedPrefs.getString("SecurePort", "10443");
			settingsUseSecurity = sharedPrefs.getBoolean("UseSecurity", true);
			settingsPassword = sharedPrefs.getString("Password", null);
			settingsSavePassword = sharedPrefs.getBoolean("SavePassword", true);
			// protect against saved bad state
			if(!settingsSavePassword && settingsPassword != null && settingsPassword.length() != 0) {
				settingsPassword = null;
				settingsChanged = true;
			}
			settingsAutoConnect = sharedPrefs.getBoolean("AutoConnect", true);
			settingsAutoVoice = sharedPrefs.getBoolean("AutoVoice", false);
			// init homes list
			int count = sharedPrefs.getInt("Homes", 0);
			for(int i = 1; i <= count; i++) {
				Home home = new Home();
				// When Home.restore reports true, the settings are marked changed so that the
				// archive call below writes them back.
				if(home.restore(sharedPrefs, i)) settingsChanged = true;
				homes.add(home);
			}
		} else {
			// apply defaults
			settingsPort = "10080";
			settingsSecurePort = "10443";
			settingsUseSecurity = true;
			settingsSavePassword = true;
			settingsAutoConnect = true;
			// flags for first archive
			settingsChanged = true;
		}
		// save if necessary
		archive();
	} // restore


	/**
	 * Writes every setting and home when the dirty flag is set, after clearing the whole store so
	 * no key from an earlier save survives. The flag is reset before writing; homes are stored
	 * with indices starting at 1 to match restore, and commit writes synchronously.
	 */
	public void archive() {
		if(settingsChanged) {
			settingsChanged = false;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(world).edit();
			editor.clear();
			editor.putString("Version", version);
			editor.putString("Name", settingsName);
			editor.putString("Address", settingsAddress);
			editor.putString("Port", settingsPort);
			editor.putString("SecurePort", settingsSecurePort);
			editor.putBoolean("UseSecurity", settingsUseSecurity);
			// The password is written only while saving is on; otherwise null is stored for it.
			editor.putString("Password", settingsSavePassword ? settingsPassword : null);
			editor.putBoolean("SavePassword", settingsSavePassword);
			editor.putBoolean("AutoConnect", settingsAutoConnect);
			editor.putBoolean("AutoVoice", settingsAutoVoice);
			int count = homes.size();
			editor.putInt("Homes", count);
			for(int i = 0; i < count; i++)
				homes.get(i).archive(editor, i + 1);
			editor.commit();
		}
	} // archive


	public String getSettingsName() { return settingsName; }

	/**
	 * Null-aware comparison: the dirty flag is set only when the value really changes, and nothing
	 * is written until archive runs; the other settings setters follow the same rule.
	 */
	public void setSettingsName(String name) {
		// ignore if name has not changed
		if(settingsName == null ? name != null : !settingsName.equals(name)) {
			settingsChanged = true;
			settingsName = name;
		}
	} // setSettingsName


	public String getSettingsAddress() { return settingsAddress; }

	public void setSettingsAddress(String address) {
		// ignore if address has not changed
		if(settingsAddress == null ? address != null : !settingsAddress.equals(address)) {
			settingsChanged = true;
			settingsAddress = address;
		}
	} // setSettingsAddress


	public String getSettingsPort() { return settingsPort; }

	public void setSettingsPort(String port) {
		// ignore if port has not changed
		if(settingsPort == null ? port != null : !settingsPort.equals(port)) {
			settingsChanged = true;
			settingsPort = port;
		}
	} // setSettingsPort


	public String getSettingsSecurePort() { return settingsSecurePort; }

	public void setSettingsSecurePort(String port) {
		// ignore if port has not changed
		if(settingsSecurePort == null ? port != null : !settingsSecurePort.equals(port)) {
			settingsChanged = true;
			settingsSecurePort = port;
		}
	} // setSettingsSecurePort


	public boolean getSettingsUseSecurity() { return settingsUseSecurity; }

	public void setSettingsUseSecurity(boolean secure) {
		// ignore if flag has not changed
		if(settingsUseSecurity != secure) {
			settingsChanged = true;
			settingsUseSecurity = secure;
		}
	} // setSettingsUseSecurity


	public String getSettingsPassword() { return settingsPassword; }

	/**
	 * A changed password is persisted by archive only while settingsSavePassword is true.
	 */
	public void setSettingsPassword(String password) {
		// ignore if password has not changed
		if(settingsPassword == null ? password != null : !settingsPassword.equals(password)) {
			settingsChanged = true;
			settingsPassword = password;
		}
	} // setSettingsPassword


	public boolean getSettingsSavePassword() { return settingsSavePassword; }

	public void setSettingsSavePassword(boolean save) {
		// ignore if flag has not changed
		if(settingsSavePassword != save) {
			settingsChanged = true;
			settingsSavePassword = save;
		}
	} // setSettingsSavePassword


	public boolean getSettingsAutoConnect() { return settingsAutoConnect; }

	public void setSettingsAutoConnect(boolean connect) {
		// ignore if flag has not changed
		if(settingsAutoConnect != connect) {
			settingsChanged = true;
			settingsAutoConnect = connect;
		}
	} // setSettingsAutoConnect


	public boolean getSettingsAutoVoice() { return settingsAutoVoice; }

	public void setSettingsAutoVoice(boolean voice) {
		// ignore if flag has not changed
		if(settingsAutoVoice != voice) {
			settingsChanged = true;
			settingsAutoVoice = voice;
		}
	} // setSettingsAutoVoice


	// access home tab data
	public List<Home> getHomes() { return homes; }
	/**
	 * Count and index accessors read the live homes list, which addHome, deleteHome and restore
	 * reorder or resize.
	 */
	public int getHomeCount() { return homes.size(); }
	public Home getHome(int index) { return homes.get(index); }

	/**
	 * Runs after a response that landed on Summary and records the current settings as the most
	 * recent home. A home matches when its address and the port in use, the secure port when
	 * security is on, equal the settings; a match is updated and moved to the front, otherwise a
	 * new home is inserted at index 0.
	 */
	private void addHome() {
		// validate minimum data
		if(settingsAddress == null || (settingsUseSecurity ?
		settingsSecurePort : settingsPort) == null) return;
		// find address in array
		Home home = null; int where = -1;
		int count = homes.size();
		for(int i = 0; i < count; i++) {
			home = homes.get(i);
			// The early return above guarantees the port in use is not null, so calling equals on
			// it cannot fail here.
			if(settingsAddress.equals(home.getAddress()) && (settingsUseSecurity ?
			settingsSecurePort.equals(home.getSecurePort()) :
			settingsPort.equals(home.getPort()))) {
				// refresh stored home
				if(home.update(this)) settingsChanged = true;
				where = i;
				break;
			}
		}
		// add home if not in list
		if(where < 0) {
			home = new Home();
			home.update(this);
			homes.add(0, home);
			settingsChanged = true;
		} else {
			// move to top
			if(where > 0) {
				// Example: with homes [A, B, C] and a match at index 2 the list becomes [C, A, B];
				// a match already at index 0 leaves the order and flag alone.
				homes.remove(where);
				homes.add(0, home);
				settingsChanged = true;
			}
		}
		// save if necessary
		if(settingsChanged) archive();
	} // addHome


	/**
	 * Copies a saved home into the current settings through the normal setters, so only fields
	 * that differ mark the settings changed. It does not call archive, so the caller must archive
	 * for the change to persist; an index out of range is ignored.
	 */
	public void useHome(int index) {
		// validate parameters
		if(index < 0 || index >= homes.size()) return;
		// update settings by home
		Home home = homes.get(index);
		setSettingsName(home.getName());
		setSettingsAddress(home.getAddress());
		setSettingsPort(home.getPort());
		setSettingsSecurePort(home.getSecurePort());
		setSettingsUseSecurity(home.getUseSecurity());
		setSettingsPassword(home.getPassword());
		setSettingsSavePassword(home.getSavePassword());
		setSettingsAutoConnect(home.getAutoConnect());
		setSettingsAutoVoice(home.getAutoVoice());
	} // useHome


	/**
	 * An index out of range is ignored; otherwise the home is removed and the store is rewritten
	 * at once.
	 */
	public void deleteHome(int index) {
		// validate parameters
		if(index < 0 || index >= homes.size()) return;
		// remove from list
		homes.remove(index);
		settingsChanged = true;
		archive();
	} // deleteHome


	/**
	 * archive is called every time, but it writes only when setName reported a change.
	 */
	public void setHomeName(int index, String name) {
		// validate parameters
		if(index < 0 || index >= homes.size()) return;
		// update name by index and save if necessary
		if(homes.get(index).setName(name)) settingsChanged = true;
		archive();
	} // setHomeName


	// summary page properties
	public String getSummaryDateTime() { return summaryDateTime; }
	public String getSummarySunrise() { return summarySunrise; }
	public String getSummarySunset() { return summarySunset; }
	public String getSummaryHouseMode() { return summaryHouseMode; }
	public String getSummaryHouseModeTime() { return summaryHouseModeTime; }
	public String getSummaryTemperature() { return summaryTemperature; }
	public String getSummarySecuritySystem() { return summarySecuritySystem; }
	public String getSummaryNewMessages() { return summaryNewMessages; }
	public String getSummaryLastPhoneCall() { return summaryLastPhoneCall; }
	public boolean getSummaryRefreshNeeded() { return summaryRefreshNeeded; }
	/**
	 * The caller clears the flag once it has redrawn the summary.
	 */
	public void setSummaryRefreshNeeded(boolean refresh) { summaryRefreshNeeded = refresh; }

	// device page properties
	public List<Device> getDevices() { return devices; }
	/**
	 * Count and row accessors read the live device list, which the next Devices response clears
	 * and refills.
	 */
	public int getDeviceCount() { return devices.size(); }
	public Device getDevice(int row) { return devices.get(row); }

	/**
	 * Turns each stored sector start index into the location of the device at that index, in a new
	 * list built on every call; for example sectors [0, 2] over Kitchen, Kitchen, Hall give
	 * ["Kitchen", "Hall"].
	 */
	public List<String> getDeviceSectors() {
		int count = deviceSectors.size();
		ArrayList<String> list = new ArrayList<String>(count);
		for(int i = 0; i < count; i++) {
			int sector = deviceSectors.get(i);
			Device device = devices.get(sector);
			list.add(device.getLocation());
		}
		return list;
	} // getDeviceSectors

	public int getDeviceSectorCount() { return deviceSectors.size(); }
	public int getDeviceSector(int row) { return deviceSectors.get(row); }

	/**
	 * Null, empty or "/" give "All", a leading slash is stripped, and any other value is returned
	 * as is; for example "/Kitchen" and "Kitchen" both give "Kitchen".
	 */
	public String getDeviceFilter() {
		return deviceFilter == null || deviceFilter.length() == 0 || deviceFilter.equals("/") ?
			"All" : deviceFilter.startsWith("/") ? deviceFilter.substring(1) : deviceFilter;
	} // getDeviceFilter

	public boolean getLocationFilter() { return locationFilter; }
	public void setLocationFilter(boolean filter) { locationFilter = filter; }

	// house mode page properties
	public String getHouseMode() { return houseMode; }
	public String getHouseModeTime() { return houseModeTime; }

	// modes page properties
	public List<String> getModes() { return modes; }
	public int getModeCount() { return modes.size(); }
	public String getMode(int row) { return modes.get(row); }

	// scenes page properties
	public List<String> getScenes() { return scenes; }
	public int getSceneCount() { return scenes.size(); }
	public String getScene(int row) { return scenes.get(row); }
	public String getSuccessScene() { return successScene; }
	/**
	 * Clears the stored result so the same success is reported only once.
	 */
	public void clearSuccessScene() { successScene = null; }

	// groups page properties
	public List<String> getGroups() { return groups; }
	public int getGroupCount() { return groups.size(); }
	public String getGroup(int row) { return groups.get(row); }
	public String getSuccessGroup() { return successGroup; }
	public String getSuccessAction() { return successAction; }
	/**
	 * Clears the group and the action at once so they stay paired.
	 */
	public void clearSuccessGroup() { successGroup = successAction = null; }

	// tasks page properties
	public List<String> getTasks() { return tasks; }
	public int getTaskCount() { return tasks.size(); }
	public String getTask(int row) { return tasks.get(row); }
	public String getSuccessTask() { return successTask; }
	public void clearSuccessTask() { successTask = null; }

	// voice page properties
	public int getVoiceNoise() { return voiceNoise; }
	public void setVoiceNoise(int noise) { voiceNoise = noise; }

	/**
	 * Hands the text over once and resets it, so a second call returns null until another Voice
	 * response arrives.
	 */
	public String getVoiceText() {
		String text = voiceText;
		voiceText = null;
		return text;
	} // getVoiceText


	/**
	 * Hands the file name over once and resets it, just like getVoiceText.
	 */
	public String getVoiceFile() {
		String file = voiceFile;
		voiceFile = null;
		return file;
	} // getVoiceFile


	// phone page properties
	public String getPhoneNewMessages() { return phoneNewMessages; }
	public String getPhoneSavedMessages() { return phoneSavedMessages; }
	public String getPhoneLastCallIn() { return phoneLastCallIn; }
	public String getPhoneLastCallOut() { return phoneLastCallOut; }
	public String getPhoneMailbox() { return phoneMailbox; }
	public String getPhoneFilter() { return phoneFilter; }
	public boolean getPhoneRefreshNeeded() { return phoneRefreshNeeded; }
	/**
	 * The caller clears this after handling a Messages response.
	 */
	public void setPhoneRefreshNeeded(boolean refresh) { phoneRefreshNeeded = refresh; }

	// mailboxes page properties
	public List<Mailbox> getMailboxes() { return mailboxes; }
	public int getMailboxCount() { return mailboxes.size(); }
	public Mailbox getMailbox(int row) { return mailboxes.get(row); }

	// messages page properties
	public List<MailboxEntry> getMessages() { return messages; }
	public int getMessageCount() { return messages.size(); }
	public MailboxEntry getMessage(int row) { return messages.get(row); }

	// directory page properties
	public List<DirectoryEntry> getDirectory() { return directory; }
	public int getDirectoryCount() { return directory.size(); }
	public DirectoryEntry getDirectory(int row) { return directory.get(row); }

	// hvac page properties
	public List<Thermostat> getHvac() { return hvac; }
	public int getThermostatCount() { return hvac.size(); }
	public Thermostat getThermostat(int row) { return hvac.get(row); }
	public String getHvacCurrent() { return hvacCurrent; }
	/**
	 * Only stored and returned; no parse listener sets it.
	 */
	public void setHvacCurrent(String key) { hvacCurrent = key; }

	// security page properties
	public String getSecurityStatus() { return securityStatus; }
	public boolean getSecurityBypass() { return securityBypass; }
	public boolean getSecurityRestore() { return securityRestore; }
	public int getSecurityBypassed() { return securityBypassed; }
	/**
	 * Both counts are 0 when the attribute was missing or not a number.
	 */
	public int getSecurityOpened() { return securityOpened; }
	public List<SecurityMode> getSecurityModes() { return securityModes; }
	public int getSecurityModeCount() { return securityModes.size(); }
	public SecurityMode getSecurityMode(int row) { return securityModes.get(row); }
	public List<SecurityZone> getSecurityZones() { return securityZones; }
	public int getSecurityZoneCount() { return securityZones.size(); }
	public SecurityZone getSecurityZone(int row) { return securityZones.get(row); }

	// home theater page properties
	public List<HtDevice> getHtDevices() { return htDevices; }
	public int getHtDeviceCount() { return htDevices.size(); }
	public HtDevice getHtDevice(int row) { return htDevices.get(row); }

	// media center page properties
	public String getDmcFilter() { return dmcFilter; }
	public String getDmcState() { return dmcState; }
	public String getDmcLocation() { return dmcLocation; }

	/**
	 * Returns the live list, which the next DMC response clears and refills in place.
	 */
	public List<MusicList> getDmcLists() { return dmcLists; }
	public int getDmcListCount() { return dmcLists.size(); }
	public MusicList getDmcList(int row) { return dmcLists.get(row); }

	public List<String> getDmcLocations() { return dmcLocations; }
	public int getDmcLocationCount() { return dmcLocations.size(); }
	public String getDmcLocation(int row) { return dmcLocations.get(row); }

	// videos page properties
	public String getVideoFilter() { return videoFilter; }
	public List<Video> getVideos() { return videos; }
	public int getVideoCount() { return videos.size(); }
	public Video getVideo(int row) { return videos.get(row); }

	// schedules page properties
	public List<Schedule> getSchedules() { return schedules; }
	public int getScheduleCount() { return schedules.size(); }
	public Schedule getSchedule(int row) { return schedules.get(row); }

	// weather page properties
	public List<String> getWeather() { return weather; }
	/**
	 * Row 0 is always the location header added by the Weather page listener, and forecast rows
	 * follow it.
	 */
	public int getWeatherCount() { return weather.size(); }
	public String getWeatherItem(int row) { return weather.get(row); }

	// stocks page properties
	public List<Stock> getStocks() { return stocks; }
	public int getStockCount() { return stocks.size(); }
	public Stock getStock(int row) { return stocks.get(row); }
	/**
	 * Sports accessors sit with the stocks ones but read the list filled by the Sports page.
	 */
	public List<Sport> getSports() { return sports; }
	public int getSportCount() { return sports.size(); }
	public Sport getSport(int row) { return sports.get(row); }

	// tv page properties
	public boolean getTvFavorites() { return tvFavorites; }
	/**
	 * Returns the live channel list, which the next TV response clears and refills.
	 */
	public List<TvChannel> getTvList() { return tvList; }
	public int getTvChannelCount() { return tvList.size(); }
	public TvChannel getTvChannel(int row) { return tvList.get(row); }

	// shopping
	public List<Shopping> getShopping() { return shopping; }
	public int getShoppingCount() { return shopping.size(); }
	public Shopping getShopping(int row) { return shopping.get(row); }
	/**
	 * Holds only the non-blank names from List elements, separate from the dated entries returned
	 * by getShopping.
	 */
	public List<String> getShoppingItems() { return shoppingItems; }
	public int getShoppingItemCount() { return shoppingItems.size(); }
	public String getShoppingItem(int row) { return shoppingItems.get(row); }

}
