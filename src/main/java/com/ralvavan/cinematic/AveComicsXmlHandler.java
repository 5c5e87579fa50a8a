/*
 * Builds a Comic object from SAX events for an XML document that lists base pages, then per-device
 * cinematics with scenes, shots, transitions and reader sequences. startElement dispatches on each
 * tag's local name. Container flags and the current device, page, shot and transition fields
 * decide where each nested element attaches. endElement clears those fields again. Once a c
 * element is seen, every later attribute is read under its short name. characters collects the
 * body of text elements into the current TransitionShot. The root's end tag turns the collected
 * comic fields into a metadata table.
 */
package com.ralvavan.cinematic;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import com.ralvavan.playeranime.PlayerRenderer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX Handler that can parse an AveComicsXML file in order to build an Comic
 * object from a Cinematic Collection format.
 */
public final class AveComicsXmlHandler extends DefaultHandler
{
	/**
	 * Container flags are set by the matching opening tag and cleared by endElement. startElement
	 * combines them to route ambiguous tags: a page inside pages but outside cinematics defines
	 * base page geometry, while a page inside both adds a cinematic page.
	 */
	private boolean inPages = false;
	private boolean inCinematics = false;
	private boolean inScenes = false;
	private boolean inSceneTransitions = false;
	/**
	 * True from a shot's start tag to its end tag; zoneText, wait, move and zoom only change
	 * currentZone while this is set.
	 */
	private boolean inShot = false;
	/**
	 * Gates characters: text outside a text element is discarded.
	 */
	private boolean inText = false;
	/**
	 * While set, pages does not open the pages context and page elements are not read as base
	 * pages.
	 */
	private boolean inLocalizations = false;
	private boolean inDevices = false;
	private String pendingValue = null;

	/**
	 * Device type strings checked first when a device picks its screen orientation; types in
	 * neither list fall back to their suffix and then to landscape.
	 */
	private final static List<String> portraitDevices = Arrays.asList("iPhone-V", "J2ME", "Android-V", "iPad-V");
	private final static List<String> landscapeDevices = Arrays.asList("iPhone-H", "Android-H", "iPad-H", "iPhone4", "iPhone4-H");

	/**
	 * The parse result, package-visible so the caller can read it after parsing. It is created by
	 * the root element or, failing that, by the first comic element.
	 */
	Comic comic = null;
	/**
	 * The Cinematic that receives pages, transition groups, transitions and sequences. It is set
	 * by a device start tag and nulled by its end tag, so those elements must be nested inside a
	 * device.
	 */
	private Cinematic currentDevice = null;
	/**
	 * The cinematic page that receives scenes; scene and shot handling dereference it, so they
	 * must sit inside a cinematic page.
	 */
	private CinematicPage currentPage = null;
	/**
	 * Shot being built; a zoneText child replaces it with a TransitionShot that wraps it.
	 */
	private Shot currentZone = null;
	/**
	 * SceneSequence per scene id for scenes holding a zoneText. An entry is removed when a
	 * type-711 reader covers that scene, and the rest are added to the device when types_reader
	 * ends.
	 */
	private Dictionary<String, SceneSequence> texts = new Hashtable<String, SceneSequence>();
	private SceneSequence pendingSceneGroup = null;
	/**
	 * Most recent sequence built by a type-711 reader; a later reader or content of another type
	 * renames it.
	 */
	private SceneSequence lastSceneGroup;
	/**
	 * Switched on by a c element and never switched off, so the choice holds for the rest of the
	 * document.
	 */
	private boolean useShortNames = false;
	
	/**
	 * Handle the start of an element and set associated property values.
	 *
	 * @param uri	The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param localName	The local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param qName	The qualified name (with prefix), or the empty string if qualified names are not available.
	 * @param atts	The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
	 */
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts)
	{
		// The comic is created only if none exists yet, so a repeated root keeps the first object.
		// For example, version="2" gives Comic("2") with AVE_version and aveVersion both "2".
		if (localName.equalsIgnoreCase("aveComicsXML"))
		{
			String vs = atts.getValue("version");

			if (this.comic == null)
			{
				if (vs == null)
					this.comic = new Comic("");
				else
				{
					this.comic = new Comic(vs);
					this.comic.setInfo(vs, "AVE_version");
					this.comic.aveVersion = vs;
				}
			}
		}
		else if (localName.equalsIgnoreCase("comic") || localName.equalsIgnoreCase("c"))
		{
			// A c element switches all later attribute reads to short names, while comic leaves
			// the flag as it is.
			if (localName.equalsIgnoreCase("c"))
				this.useShortNames = true;

			if (this.comic == null)
				this.comic = new Comic("");

			// The id is read from "id" under both naming schemes; only the long-name branch below
			// reads author.
			this.comic.comicId = atts.getValue("id");

			if (!this.useShortNames)
			{
				this.comic.title = atts.getValue("title");
				this.comic.setInfo(atts.getValue("id"), "Comic_ID");
				this.comic.setInfo(atts.getValue("editor"), "Publisher");
				this.comic.setInfo(atts.getValue("title"), "Title");
				this.comic.setInfo(atts.getValue("cover"), "Cover");
				this.comic.setInfo(atts.getValue("advicedOrientation"), "Orientation");
				this.comic.cover = atts.getValue("cover");
				this.comic.orientation = atts.getValue("advicedOrientation");
				this.comic.authors = atts.getValue("author");
			}
			else
			{
				this.comic.title = atts.getValue("tt");
				this.comic.setInfo(atts.getValue("id"), "Comic_ID");
				this.comic.setInfo(atts.getValue("ed"), "Publisher");
				this.comic.setInfo(atts.getValue("tt"), "Title");
				this.comic.setInfo(atts.getValue("co"), "Cover");
				this.comic.setInfo(atts.getValue("ao"), "Orientation");
				this.comic.cover = atts.getValue("co");
				this.comic.orientation = atts.getValue("ao");
			}
		}
		else if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps"))
		{
			// A pages element nested in localizations does not open the pages context.
			if (!this.inLocalizations)
				this.inPages = true;
		}
		else if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs"))
		{
			this.inCinematics = true;
		}
		else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss"))
		{
			this.inScenes = true;
		}
		else if (localName.equalsIgnoreCase("sceneTransitions") || localName.equalsIgnoreCase("sTs"))
		{
			this.inSceneTransitions = true;
		}

		// This starts a second if-chain, so every element is tested again here after the container
		// checks above.
		if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l"))
		{
			this.inLocalizations = true;
		}
		else if (this.inPages && !this.inCinematics && !this.inLocalizations && (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p")))
		{
			// Base page: width and height become the PageSize that each cinematic page with the
			// same id later copies.
			float w;

			if (!this.useShortNames)
			{
				try
				{
					// Float.parseFloat throws NullPointerException for a missing width, which the
					// catch turns into 480.
					w = Float.parseFloat(atts.getValue("width"));
				}
				catch (NullPointerException nex)
				{
					// missing width: fall back to a default
					w = 480.0f;
				}
			}
			else
			{
				w = Float.parseFloat(atts.getValue("w"));
			}

			float h;

			if (!this.useShortNames)
				h = Float.parseFloat(atts.getValue("height"));
			else
				h = Float.parseFloat(atts.getValue("h"));

			PageSize size = new PageSize(w, h);
			PageInfo pi;

			// The page id comes from "id" under short names and from "pageId" under long names.
			if (this.useShortNames)
				pi = new PageInfo(atts.getValue("id"), atts.getValue("n"), atts.getValue("fn"), size);
			else
				pi = new PageInfo(atts.getValue("pageId"), atts.getValue("name"), atts.getValue("fileName"), size);

			// The parsed color code is stored in backgroundColor and later copied to cinematic pages
			// and scenes.
			if (atts.getValue("backgroundColor") != null)
			{
				String colProp = atts.getValue("backgroundColor");
				// The color string is passed exactly as written, while scene colors get a '#'
				// prefix before parsing.
				float[] colCode = PlayerRenderer.parseColor(colProp);
				pi.backgroundColor = colCode;
			}

			// Pages without an id are not stored, so no cinematic page can look them up.
			if (pi.pageId != null)
				this.comic.pages.put(pi.pageId, pi);
		}
		else if (this.inPages && this.inCinematics && (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p")))
		{
			// Cinematic page: copies size and background color from the base page with the same
			// id. That lookup is dereferenced, so the pages block must come before the cinematics
			// block.
			CinematicPage volatilePage;

			if (this.useShortNames)
				volatilePage = new CinematicPage(atts.getValue("id"));
			else
				volatilePage = new CinematicPage(atts.getValue("pageId"));

			PageInfo pi = this.comic.getPage(volatilePage.pageId);
			volatilePage.backgroundColor = pi.backgroundColor;
			PageSize ps = pi.size;
			volatilePage.width = ps.width;
			volatilePage.height = ps.height;
			// Appended to the current device, which must already be open.
			this.currentDevice.pages.add(volatilePage);
			this.currentPage = volatilePage;
		}
		else if (this.inSceneTransitions && this.inCinematics && ((localName.equalsIgnoreCase("sceneTransition")) || (localName.equalsIgnoreCase("sT"))))
		{
			String ids;

			if (!this.useShortNames)
				ids = atts.getValue("targets");
			else
				ids = atts.getValue("ts");

			// TransitionGroup derives groupId from the targets string; the group is stored on the
			// device only when that id is non-empty.
			TransitionGroup group = new TransitionGroup(ids);
			boolean validOrder = false;

			// Order is applied only when it parses to zero or more: order="3" sets 3, while
			// order="-1" keeps the group's default.
			if (!this.useShortNames)
				validOrder = (atts.getValue("order") != null && Integer.parseInt(atts.getValue("order")) >= 0);
			else
				validOrder = (atts.getValue("o") != null && Integer.parseInt(atts.getValue("o")) >= 0);

			if (validOrder)
			{
				if (!this.useShortNames)
					group.order = Integer.parseInt(atts.getValue("order"));
				else
					group.order = Integer.parseInt(atts.getValue("o"));
			}

			if (group.groupId != null && !group.groupId.isEmpty())
				this.currentDevice.groups.put(group.groupId, group);

			// Kept for the children of this group: dissolve splits currentTargets, and break reads
			// the group id for a scene title.
			this.sceneTransition = group;
			this.currentTargets = group.groupId;
		}
		else if (this.inSceneTransitions && this.inCinematics && (localName.equalsIgnoreCase("transition") || localName.equalsIgnoreCase("t")))
		{
			String type;

			if (!this.useShortNames)
				type = atts.getValue("type");
			else
				type = atts.getValue("t");

			String target;

			if (!this.useShortNames)
				target = atts.getValue("target");
			else
				target = atts.getValue("ta");

			// Type "appear" or "a" gives direction 0 and goes to the device's appear list; any
			// other type gives direction 1 and goes to the disappear list.
			Transition t = new Transition(target);

			// direction: 0 = appearing, 1 = disappearing
			if (type.equals("appear") || type.equals("a"))
			{
				t.direction = 0;
				this.currentDevice.addAppearTransition(t);
			}
			else
			{
				t.direction = 1;
				this.currentDevice.addDisappearTransition(t);
			}

			// Held until the transition's end tag so its effect child and any continue or break
			// tag can modify it.
			this.currentTransition = t;
		}
		else if (this.inSceneTransitions && this.inCinematics && localName.equalsIgnoreCase("dissolve"))
		{
			this.currentDevice.getGroup(this.currentTargets);
			Transition t1, t2;
			String id1, id2;
			id2 = id1 = "";

			// The targets split at the first ';': "p1;p2" gives a fade_out on p1 and a fade_in on
			// p2. Without ';' both ids stay empty.
			if (this.currentTargets.contains(";"))
			{
				id1 = this.currentTargets.substring(0, this.currentTargets.indexOf(";"));
				id2 = this.currentTargets.substring(this.currentTargets.indexOf(";") + 1);
			}

			t1 = new Transition(id1);
			t2 = new Transition(id2);

			t1.name = "fade_out";
			t1.direction = 1;
			t2.name = "fade_in";
			t2.direction = 0;
			boolean hasNonZeroDuration = false;

			if (!this.useShortNames) 
				hasNonZeroDuration = (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0);
			else 
				hasNonZeroDuration = (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0);
			
			boolean hasNonZeroEasing = false;

			if (!this.useShortNames)
				hasNonZeroEasing = (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0);
			else
				hasNonZeroEasing = (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0);

			// Duration and easing are copied to both halves only when they are positive; otherwise
			// both keep the Transition defaults.
			if (hasNonZeroDuration)
			{
				float duration;
				if (!this.useShortNames) 
					duration = Float.parseFloat(atts.getValue("time"));
				else 
					duration = Float.parseFloat(atts.getValue("t"));

				t1.duration = duration;
				t2.duration = duration;
			}

			if (hasNonZeroEasing)
			{
				int easing;
				if (!this.useShortNames)
					easing = Integer.parseInt(atts.getValue("easing"));
				else
					easing = Integer.parseInt(atts.getValue("e"));

				t1.easing = easing;
				t2.easing = easing;
			}

			this.currentDevice.addDisappearTransition(t1);
			this.currentDevice.addAppearTransition(t2);
		}
		else if (this.currentTransition != null && this.currentTransition.direction == 1
				&& (localName.equalsIgnoreCase("continue") || localName.equalsIgnoreCase("continue_same_line") || localName.equalsIgnoreCase("break")))
		{
			// Reached only while a disappearing transition is open. Each tag writes its own name
			// into the caption of the scene that transition targets, and the type-711 reader later
			// closes a sequence at a "break" caption.
			if (localName.equalsIgnoreCase("continue"))
			{
				Scene scene = this.currentDevice.findScene(this.currentTransition.targetId);
				scene.caption = "continue";
			}
			else if (localName.equalsIgnoreCase("continue_same_line"))
			{
				Scene scene = this.currentDevice.findScene(this.currentTransition.targetId);
				scene.caption = "continue_same_line";
			}
			else if (localName.equalsIgnoreCase("break"))
			{
				Scene scene = this.currentDevice.findScene(this.currentTransition.targetId);
				scene.caption = "break";

				// For example, group id "s1;End" titles the scene "End", and that title names the
				// sequence that closes at this scene.
				if (this.sceneTransition.groupId.contains(";"))
					scene.title = this.sceneTransition.groupId.substring(this.sceneTransition.groupId.indexOf(";") + 1);
			}
		}
		else if (this.inSceneTransitions && this.inCinematics && ((localName.equalsIgnoreCase("appear")) || (localName.equalsIgnoreCase("ta")))
				|| (localName.equalsIgnoreCase("disappear") || localName.equalsIgnoreCase("td") || localName.equalsIgnoreCase("dissapear")
				|| (localName.equalsIgnoreCase("fade_in") || localName.equalsIgnoreCase("tfi") || localName.equalsIgnoreCase("fade_out")
				|| localName.equalsIgnoreCase("tfo") || localName.equalsIgnoreCase("move_from_right") || localName.equalsIgnoreCase("tmfr")
				|| localName.equalsIgnoreCase("move_from_left") || localName.equalsIgnoreCase("tmfl") || localName.equalsIgnoreCase("move_from_top")
				|| localName.equalsIgnoreCase("tmft") || localName.equalsIgnoreCase("move_from_bottom") || localName.equalsIgnoreCase("tfmb")
				|| localName.equalsIgnoreCase("move_to_right") || localName.equalsIgnoreCase("tmtr") || localName.equalsIgnoreCase("move_to_left")
				|| localName.equalsIgnoreCase("tmtl") || localName.equalsIgnoreCase("move_to_top") || localName.equalsIgnoreCase("tmtt")
				|| localName.equalsIgnoreCase("move_to_bottom") || localName.equalsIgnoreCase("tmtb"))))
		{
			// Maps the long or short effect tag to its canonical name on the open transition, so
			// both schemes produce the same names.
			if (localName.equalsIgnoreCase("disappear") || localName.equalsIgnoreCase("dissapear") || localName.equalsIgnoreCase("td"))
				this.currentTransition.name = "disappear";
			else if (localName.equalsIgnoreCase("appear") || localName.equalsIgnoreCase("ta"))
				this.currentTransition.name = "appear";
			else if (localName.equalsIgnoreCase("continue"))
				this.currentTransition.name = "continue";
			else if (localName.equalsIgnoreCase("break"))
				this.currentTransition.name = "break";
			else if (localName.equalsIgnoreCase("fade_in") || localName.equalsIgnoreCase("tfi"))
				this.currentTransition.name = "fade_in";
			else if (localName.equalsIgnoreCase("fade_out") || localName.equalsIgnoreCase("tfo"))
				this.currentTransition.name = "fade_out";
			else if (localName.equalsIgnoreCase("move_from_right") || localName.equalsIgnoreCase("tmfr"))
				this.currentTransition.name = "move_from_right";
			else if (localName.equalsIgnoreCase("move_from_left") || localName.equalsIgnoreCase("tmfl"))
				this.currentTransition.name = "move_from_left";
			else if (localName.equalsIgnoreCase("move_from_top") || localName.equalsIgnoreCase("tmft"))
				this.currentTransition.name = "move_from_top";
			else if (localName.equalsIgnoreCase("move_from_bottom") || localName.equalsIgnoreCase("tfmb"))
				this.currentTransition.name = "move_from_bottom";
			else if (localName.equalsIgnoreCase("move_to_right") || localName.equalsIgnoreCase("tmtr"))
				this.currentTransition.name = "move_to_right";
			else if (localName.equalsIgnoreCase("move_to_left") || localName.equalsIgnoreCase("tmtl"))
				this.currentTransition.name = "move_to_left";
			else if (localName.equalsIgnoreCase("move_to_top") || localName.equalsIgnoreCase("tmtt"))
				this.currentTransition.name = "move_to_top";
			else if (localName.equalsIgnoreCase("move_to_bottom") || localName.equalsIgnoreCase("tmtb"))
				this.currentTransition.name = "move_to_bottom";

			// As with dissolve, duration and easing override the transition's defaults only when
			// positive.
			boolean hasNonZeroDuration = false;
			if (!this.useShortNames)
				hasNonZeroDuration = (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0);
			else 
				hasNonZeroDuration = (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0);

			boolean hasNonZeroEasing = false;
			if (!this.useShortNames) 
				hasNonZeroEasing = (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0);
			else 
				hasNonZeroEasing = (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0);

			if (hasNonZeroDuration)
			{
				float duration;
				if (!this.useShortNames)
					duration = Float.parseFloat(atts.getValue("time"));
				else duration = Float.parseFloat(atts.getValue("t"));
				this.currentTransition.duration = duration;
			}

			if (hasNonZeroEasing)
			{
				int easing;
				if (!this.useShortNames) 
					easing = Integer.parseInt(atts.getValue("easing"));
				else 
					easing = Integer.parseInt(atts.getValue("e"));
				this.currentTransition.easing = easing;
			}
		}
		else if (localName.equals("devices"))
		{
			this.inDevices = true;
		}
		else if (this.inDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d")))
		{
			String deviceId;

			// The device type comes from "type" under long names and from "t" under short names.
			if (!this.useShortNames)
				deviceId = atts.getValue("type");
			else
				deviceId = atts.getValue("t");

			ScreenConfig screen;

			// Listed types win first, then the suffix. "Android-V" is portrait, an unlisted "X-H"
			// is landscape, and a type with neither suffix is landscape.
			if (portraitDevices.contains(deviceId))
				screen = ScreenConfig.getPortrait();
			else if (landscapeDevices.contains(deviceId))
				screen = ScreenConfig.getLandscape();
			else if (deviceId.endsWith("-H"))
			{
				screen = ScreenConfig.getLandscape();
			}
			else if (deviceId.endsWith("-V"))
			{
				screen = ScreenConfig.getPortrait();
			}
			else
			{
				screen = ScreenConfig.getLandscape();
			}
			// landscape as default orientation

			Cinematic device = new Cinematic(this.comic.comicId, screen);
			// The device is stored under the screen configuration's name, not under its device
			// type string.
			String screenId = screen.name;

			if (screenId != null && screenId != "")
				this.comic.cinematics.put(screenId, device);

			this.currentDevice = device;
		}
		else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s"))
		{
			// Type is read from "type" under both schemes; video scenes add nothing to the page.
			String type = atts.getValue("type");

			// Video scenes are skipped
			if (type == null || !type.equals("video"))
			{
				Scene scene = new Scene(atts.getValue("id"));

				if (!this.useShortNames)
				{
					// Relative size times page size: width 0.5 on a 480-wide page gives pageWidth
					// 240. The short-name branch truncates the width to an integer, so 0.5 times
					// 481 gives 240.
					scene.pageWidth = Float.parseFloat(atts
							.getValue("width")) * this.currentPage.width;
					scene.pageHeight = Float
							.parseFloat(atts.getValue("height"))
							* this.currentPage.height;

				}
				else
				{
					scene.pageWidth = (int) (Float.parseFloat(atts
							.getValue("w")) * this.currentPage.width);
					scene.pageHeight = Float.parseFloat(atts.getValue("h"))
							* this.currentPage.height;
				}

				String widthFile = atts.getValue("widthFile");
				String heightFile = atts.getValue("heightFile");

				// Only the digits before the first '.' are parsed, so "640.0" and "640" both give
				// 640.
				if (widthFile != null)
					scene.fileWidth = Integer.parseInt(widthFile.contains(".") 
							? widthFile.substring(0, widthFile.indexOf(".")) 
							: widthFile);

				if (heightFile != null)
					scene.fileHeight = Integer.parseInt(heightFile.contains(".") 
							? heightFile.substring(0, heightFile.indexOf(".")) 
							: heightFile);

				// RectF takes left, top, right and bottom, so the right and bottom edges are size
				// plus origin: x 0.1 with width 0.5 gives right 0.6.
				float x = Float.parseFloat(atts.getValue("x"));
				float y = Float.parseFloat(atts.getValue("y"));
				float w, h;
				if (!this.useShortNames)
				{
					w = Float.parseFloat(atts.getValue("width")) + x;
					h = Float.parseFloat(atts.getValue("height")) + y;
				}
				else
				{
					w = Float.parseFloat(atts.getValue("w")) + x;
					h = Float.parseFloat(atts.getValue("h")) + y;
				}

				RectF sceneBounds = new RectF(x, y, w, h);
				scene.bounds = sceneBounds;
				if (!this.useShortNames)
					scene.fileName = atts.getValue("fileName");
				else
					scene.fileName = atts.getValue("fn");

				// If backgroundColorActive is missing or "false", the scene inherits the page
				// color. Otherwise its own color is parsed with a '#' prefix, and when that is
				// absent the scene keeps its default.
				if ((atts.getValue("backgroundColorActive") == null) || 
						atts.getValue("backgroundColorActive").equals("false"))
				{
					scene.backgroundColor = this.currentPage.backgroundColor;
				}
				else if ((atts.getValue("backgroundColor") != null))
				{
					String colProp = "#" + atts.getValue("backgroundColor");
					float[] colCode = PlayerRenderer.parseColor(colProp);
					scene.backgroundColor = colCode;
				}

				// The scene records its page id before joining the current page's scene list.
				scene.pageId = this.currentPage.pageId;
				this.currentPage.scenes.add(scene);
			}
		}
		else if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh"))
		{
			// Shot bounds are built like scene bounds. Effect takes align (or a) when positive and
			// is otherwise 105.
			Shot s = new Shot();
			float x, y, w, h;
			x = Float.parseFloat(atts.getValue("x"));
			y = Float.parseFloat(atts.getValue("y"));

			if (!this.useShortNames)
			{
				w = Float.parseFloat(atts.getValue("width")) + x;
				h = Float.parseFloat(atts.getValue("height")) + y;
			}
			else
			{
				w = Float.parseFloat(atts.getValue("w")) + x;
				h = Float.parseFloat(atts.getValue("h")) + y;
			}

			s.bounds = new RectF(x, y, w, h);

			if (!this.useShortNames)
			{
				boolean hasNonDefaultShotEffect = (atts.getValue("align") != null && Integer.parseInt(atts.getValue("align")) > 0);

				if (hasNonDefaultShotEffect)
					s.effect = Integer.parseInt(atts.getValue("align"));
				else
					s.effect = 105;
			}
			else
			{
				boolean hasNonDefaultShotEffect = (atts.getValue("a") != null && Integer.parseInt(atts.getValue("a")) > 0);

				if (hasNonDefaultShotEffect)
					s.effect = Integer.parseInt(atts.getValue("a"));
				else
					s.effect = 105;
			}
			CinematicPage page = this.currentPage;
			// The shot joins the last scene of the current page and becomes currentZone for nested
			// wait, move, zoom and zoneText tags.
			page.getLastScene().shots.add(s);
			this.currentZone = s;
			this.inShot = true;
		}
		else if (localName.equalsIgnoreCase("zoneText"))
		{
			if (this.inShot)
			{
				// The wrapper replaces the plain shot in the scene's last slot. The scene is
				// locked, and a single-scene sequence is registered in texts. That sequence's name
				// copies the scene title at this moment, and a repeat for the same scene replaces
				// the earlier entry.
				this.currentZone = new TransitionShot(this.currentZone, atts.getValue("backgroundColor"));

				Scene scene = this.currentPage.getLastScene();
				Shot shot = this.currentZone;
				scene.shots.remove(scene.shots.size()-1);
				scene.shots.add(shot);
				scene.locked = true;
				SceneSequence text = new SceneSequence(scene);
				text.name = scene.title;
				this.texts.put(scene.sceneId, text);
			}
		}
		else if (localName.equalsIgnoreCase("text"))
		{
			// Opens text collection; characters appends into text until the matching end tag.
			this.inText = true;
		}
		else if (localName.equalsIgnoreCase("wait") || localName.equalsIgnoreCase("tw"))
		{
			boolean hasDuration;

			if (!this.useShortNames)
				hasDuration = (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0);
			else
				hasDuration = (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0);

			// The wait time is set only inside a shot and only when positive.
			if (this.inShot)
				if (hasDuration)
				{
					float duration;

					if (!this.useShortNames)
						duration = Float.parseFloat(atts.getValue("time"));
					else
						duration = Float.parseFloat(atts.getValue("t"));

					this.currentZone.waitTime = duration;
				}
		}
		else if (localName.equalsIgnoreCase("move") || localName.equalsIgnoreCase("tm"))
		{
			boolean hasDuration = false;

			if (!this.useShortNames)
				hasDuration = (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0);
			else
				hasDuration = (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0);

			boolean hasNonZeroEasing = false;

			if (!this.useShortNames)
				hasNonZeroEasing = (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0);
			else
				hasNonZeroEasing = (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0);

			if (this.inShot)
			{
				// Type 230 is what the end of a parallel element assigns; a following move turns
				// it into 235.
				if (this.currentZone.type == 230)
					this.currentZone.type = 235;

				if (hasDuration)
				{
					float duration;

					if (!this.useShortNames)
						duration = Float.parseFloat(atts.getValue("time"));
					else
						duration = Float.parseFloat(atts.getValue("t"));

					// As for wait, time and easing replace the shot's values only when positive.
					this.currentZone.moveTime = duration;
				}

				if (hasNonZeroEasing)
				{
					int easing;

					if (!this.useShortNames)
						easing = Integer.parseInt(atts.getValue("easing"));
					else
						easing = Integer.parseInt(atts.getValue("e"));

					this.currentZone.moveEasing = easing;
				}
			}
		}
		else if (localName.equalsIgnoreCase("zoom") || localName.equalsIgnoreCase("tz"))
		{
			boolean hasDuration = false;

			if (!this.useShortNames)
				hasDuration = (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0);
			else
				hasDuration = (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0);

			boolean hasNonZeroEasing = false;

			if (!this.useShortNames)
				hasNonZeroEasing = (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0);
			else
				hasNonZeroEasing = (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0);

			if (this.inShot)
			{
				// Like move, but a zoom turns type 230 into 234.
				if (this.currentZone.type == 230)
					this.currentZone.type = 234;

				if (hasDuration)
				{
					float duration;

					if (!this.useShortNames)
						duration = Float.parseFloat(atts.getValue("time"));
					else
						duration = Float.parseFloat(atts.getValue("t"));

					this.currentZone.zoomTime = duration;
				}

				if (hasNonZeroEasing)
				{
					int easing;

					if (!this.useShortNames)
						easing = Integer.parseInt(atts.getValue("easing"));
					else
						easing = Integer.parseInt(atts.getValue("e"));

					this.currentZone.zoomEasing = easing;
				}
			}
		}
		else if (!localName.equalsIgnoreCase("types_reader") && (localName.equalsIgnoreCase("reader") || localName.equalsIgnoreCase("content")))
		{
			// 711 marks a group of scenes running from start_scene to end_scene
			if (Integer.parseInt(atts.getValue("type")) == 711)
			{
				// Walks scenes from start_scene to end_scene across page boundaries. locateScene
				// returns a pair of scene index and page index.
				Vector<Scene> sceneGroup = new Vector<Scene>();
				Scene scene = null;
				int[] sceneHandler = this.currentDevice.locateScene(atts.getValue("start_scene"));
				boolean error = false;

				// The loop ends after processing end_scene, or when it runs past the last scene of
				// the last page.
				while ((scene == null || !scene.sceneId.equals(atts.getValue("end_scene"))) && !error)
				{
					CinematicPage currentPage = this.currentDevice.getPage(sceneHandler[1]);
					scene = currentPage.scenes.get(sceneHandler[0]);
					// Every scene in the range gets duration 711.
					scene.duration = Integer.parseInt(atts.getValue("type"));

					// Dropped from texts so the scene is not also added as a standalone sequence
					// when types_reader ends.
					if (this.texts.get(scene.sceneId) != null)
						this.texts.remove(scene.sceneId);

					sceneGroup.add(scene);

					// A group closes at a "break" caption or at end_scene. A copy becomes a named
					// sequence on the device, and the buffer is cleared: with s1, s2 (break), s3
					// (end) the sequences are [s1, s2] and [s3].
					if (Integer.parseInt(atts.getValue("type")) == 711 && 
							(scene.caption.equals("break") || scene.sceneId.equals(atts.getValue("end_scene"))))
					{
						if (Integer.parseInt(atts.getValue("type")) == 711)
						{
							SceneSequence action = new SceneSequence(new Vector<Scene>(sceneGroup));
							action.name = scene.title;
							this.lastSceneGroup = action;
							this.currentDevice.addSequence(action);
						}

						sceneGroup.clear();
					}

					// Advances the scene index, and at the end of a page moves to scene 0 of the
					// next page.
					if (sceneHandler[0] < (currentPage.getSceneCount() - 1))
					{
						sceneHandler[0]++;
					}
					else if (sceneHandler[1] < (this.currentDevice.pages.size() - 1))
					{
						sceneHandler[0] = 0;
						sceneHandler[1]++;
					}
					else
						error = true;
				}
			}
			else
			{
				// A reader of any other type renames the most recent type-711 sequence with its
				// start_scene value.
				if (this.lastSceneGroup != null)
					this.lastSceneGroup.name = atts.getValue("start_scene");
			}
		}
	}

	/**
	 * Handle the end of an element and clear parsing properties.
	 *
	 * @param uri	The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param localName	The local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param qName	The qualified name (with prefix), or the empty string if qualified names are not available.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName)
	{
		if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps"))
		{
			this.inPages = false;
		}
		else if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs"))
		{
			this.inCinematics = false;
		}
		else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss"))
		{
			this.inScenes = false;
		}
		else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s"))
		{
			// On a scene end, a scene with duration 710 gives its id to the device's last sequence
			// if that sequence's name is empty.
			Scene charScene = null;
			charScene = this.currentPage.getLastScene();

			if (charScene.duration == 710 &&
					!this.currentDevice.sequences.isEmpty() && 
					this.currentDevice.getLastSequence().name.equals(""))
			{
				this.currentDevice.getLastSequence().name = charScene.sceneId;
			}
		}
		else if (localName.equals("types_reader"))
		{
			// The leftover zoneText sequences go to the current device in Hashtable key order, not
			// document order. The table is then replaced so a later block starts empty.
			Enumeration<String> keys = this.texts.keys();

			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				this.currentDevice.addSequence(this.texts.get(key));
			}

			this.texts = new Hashtable<String, SceneSequence>();
		}
		else if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l"))
		{
			this.inLocalizations = false;
		}
		else if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh"))
		{
			// Clears the shot so wait, move and zoom outside it change nothing.
			this.currentZone = null;
			this.inShot = false;
		}
		else if (localName.equalsIgnoreCase("text"))
		{
			// Resets the buffers so the next text element does not append to this one's content.
			this.inText = false;
			this.markedCharCount = 0;
			this.charCount = 0;
			this.text = "";
			this.accumulatedText = "";
		}
		else if (localName.equalsIgnoreCase("sceneTransitions") || localName.equalsIgnoreCase("sts"))
		{
			this.inSceneTransitions = false;
		}
		else if (localName.equalsIgnoreCase("sceneTransition") || localName.equalsIgnoreCase("st"))
		{
			// Nulled so no break outside this group reads its id.
			this.sceneTransition = null;
		}
		else if (localName.equalsIgnoreCase("transition") || localName.equalsIgnoreCase("t"))
		{
			// Nulled so continue, break and effect tags after it are not applied to this
			// transition.
			this.currentTransition = null;
		}
		else if (localName.equalsIgnoreCase("parallel") || localName.equalsIgnoreCase("tp"))
		{
			// Marks the open shot with type 230, which a following move or zoom converts.
			if (this.inShot)
				this.currentZone.type = 230;
		}
		else if (localName.equals("devices"))
		{
			this.inDevices = false;
		}
		else if (this.inDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d")))
		{
			// Device children after this point need a new device element.
			this.currentDevice = null;
		}
		else if (this.inPages && this.inCinematics && (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p")))
		{
			// Uses the same condition as the matching start branch, so base page end tags leave
			// currentPage unchanged.
			this.currentPage = null;
		}
		else if (localName.equalsIgnoreCase("aveComicsXML"))
		{
			// Schema ended! Finish building the metadata table:
			Dictionary metadata = new Hashtable();

			// Only non-null fields become entries; the page count is the number of base pages
			// stored by id.
			if (this.comic.comicId != null)
				metadata.put("Comic_ID", this.comic.comicId);

			if (this.comic.cover != null)
				metadata.put("Cover", this.comic.cover);

			if (this.comic.orientation != null)
				metadata.put("Orientation", this.comic.orientation);

			if (this.comic.publisher != null)
				metadata.put("Publisher", this.comic.publisher);

			if (this.comic.title != null)
				metadata.put("Title", this.comic.title);

			if (this.comic.authors != null)
				metadata.put("Authors", this.comic.authors);

			if (this.comic.pages != null)
				metadata.put("Number of Pages", "" + this.comic.pages.size());

			if (this.comic.aveVersion != null)
				metadata.put("ave-version", this.comic.aveVersion);

			// The rebuilt table replaces the comic's metadata at the root's end.
			this.comic.metadata = metadata;
		}
	}

	/**
	 * Open sceneTransition group, read by break; cleared at the group's end tag.
	 */
	private TransitionGroup sceneTransition;
	/**
	 * Id of the open group, split by dissolve into outgoing and incoming targets.
	 */
	private String currentTargets;
	private Transition currentTransition;
	/**
	 * Text of the current text element as collected so far.
	 */
	String text = "";

	/**
	 * Add the characters associated with the XML element
	 *
	 * @param ch The characters.
	 * @param start The start position in the character array.
	 * @param length The number of characters to use from the character array.
	 */
	@Override
	public final void characters(char[] ch, int start, int length)
	{
		// SAX may deliver one text node over several calls, so the chunks are joined across calls.
		this.charCount++;

		String tmp = new String(ch, start, length);

		// Outside a text element, chunks such as whitespace between tags are dropped and both
		// counters reset.
		if (!this.inText)
		{
			this.markedCharCount = 0;
			this.charCount = 0;
			return;
		}

		if (this.markedCharCount != this.charCount)
		{
			// Each chunk is appended to accumulatedText, so a node delivered as "He" then "llo"
			// ends as "Hello".
			this.markedCharCount = 0;
			this.charCount = 0;
			this.text = new String(ch, start, length);
			this.text = this.accumulatedText.concat(this.text);
			this.accumulatedText = this.text;
		}
		else
		{
			this.text = tmp;
			this.accumulatedText = text;
		}

		// Overwritten on every call, so after the last chunk effectName holds the whole text.
		if (this.currentZone instanceof TransitionShot)
			((TransitionShot) this.currentZone).effectName = this.text;
	}

	/**
	 * Running concatenation for the open text element; reset when the element ends.
	 */
	String accumulatedText = "";
	int markedCharCount = 0;
	int charCount = 0;
}
