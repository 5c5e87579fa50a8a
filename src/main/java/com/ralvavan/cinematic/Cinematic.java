package com.ralvavan.cinematic;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

/**
 * Contains all the information on the cinematic animated version of a comic
 */
public final class Cinematic {
	
	/**
	 *	Identifier of the cinematic
	 */
	private String cinematicId;

	/**
	 *	The pages of the cinematic
	 */
	public Vector<CinematicPage> pages;
	
	//sequences of scenes
	public Vector<SceneSequence> sequences;
	/** 
	 * The screen configuration
	 */
	private ScreenConfig screen;
	/**
	 * The collection of scene appear transitions with target Id and action.
	 */
	private Dictionary<String, Transition> appearTransitions;
	/**
	 * The collection of scene disappear transitions with target Id and action.
	 */
	private Dictionary<String, Transition> disappearTransitions;
	/**
	 * Custom groups sets of transition with target Id and action.
	 */
	Dictionary<String, TransitionGroup> groups;
	
	
	/** 
	 * Cinematic Constructor
	 * Initializes the vectors of cinematic pages and sequences and creates the dictionaries
	 * of appearTransitions, disappearTransitions, and groups
	 * @param	cinematicId_	the cinematic id
	 * @param	screen_		the screen configuration
	 */	 
	public Cinematic(String cinematicId_, ScreenConfig screen_) {
		cinematicId = cinematicId_;
		screen = screen_;
		pages = new Vector<CinematicPage>();
		sequences = new Vector<SceneSequence>();
		appearTransitions = new Hashtable<String, Transition>();
		disappearTransitions = new Hashtable<String, Transition>();
		groups = new Hashtable<String, TransitionGroup>();
	}
	
	public final int getPageCount() {
		return pages.size();
	}
	
	/**
	 * An empty page is skipped once: asking for it returns the next page, or null if it is the
	 * last one.
	 */
	public final CinematicPage getPage(int pageNumber) {
		if (pageNumber < pages.size() && pageNumber >= 0) {
			if (pages.get(pageNumber).getSceneCount() == 0) pageNumber += 1;
			if (pageNumber < pages.size() && pageNumber >= 0) {
				return pages.get(pageNumber);
			}
		}
		return null;
	}
	
	public final int countScenes() {
		int num = 0;
		for (int p = 0; p < pages.size(); ++p) {
			CinematicPage page = pages.get(p);
			num += page.getSceneCount();
		}
		return num;
	}
	
	private Vector<Scene> collectScenes() {
		Vector<Scene> allScenes = new Vector<Scene>();
		for (int p = 0; p < pages.size(); ++p) {
			CinematicPage page = pages.get(p);
			allScenes.addAll(new Vector<Scene>(page.scenes));
		}
		return allScenes;
	}
	
	/**
	 * Walks forward from startPageNumber, taking away each page's scene count until the index fits
	 * inside a page. Returns null if it runs past the last page.
	 */
	public final Scene getSceneAt(int startPageNumber, int sceneIndexInPage) {
		Scene foundScene = null;
		int pageNumber = startPageNumber;
		int sceneIdx = sceneIndexInPage;
		boolean tryNextPage = true;
		
		while (tryNextPage) {
			CinematicPage page = getPage(pageNumber);
			if (page != null && page.getSceneCount() > sceneIdx) {
				foundScene = page.getScene(sceneIdx);
				tryNextPage = false;
			}
			else if (page != null && page.getSceneCount() <= sceneIdx && getPage(pageNumber + 1) != null) {
				sceneIdx -= page.getSceneCount();
				++pageNumber;
			}
			else tryNextPage = false;
		}
		
		return foundScene;
	}
	
	/**
	 * Returns the index of the page that contains the scene at sceneIndexInPage, counting from
	 * startPageNumber and moving on to the following pages while the index is beyond the scenes of a page.
	 * @param startPageNumber The page to start from.
	 * @param sceneIndexInPage The index of the scene, relative to the start page.
	 * @return int the number of the page that contains the scene.
	 */
	public final int pageIndexAt(int startPageNumber, int sceneIndexInPage) {
		int pageNumber = startPageNumber;
		int sceneIdx = sceneIndexInPage;
		boolean tryNextPage = true;
		
		while (tryNextPage) {
			CinematicPage page = getPage(pageNumber);
			if (page.getSceneCount() > sceneIdx) tryNextPage = false;
			else if (getPage(pageNumber + 1) != null) {
				sceneIdx -= page.getSceneCount();
				++pageNumber;
			}
			else tryNextPage = false;
		}
		
		return pageNumber;
	}

	/**
	 * Sums the scene counts of the pages before pageIndex, so pages of 3 and 2 scenes give 5 for
	 * page 2. Returns -1 past the last page.
	 */
	public final int firstSceneIndexOfPage(int pageIndex) {
		if (pageIndex >= pages.size()) return -1;
		
		// gets the position of the first scene
		int index = 0;
		for (int i=0; i<pageIndex; ++i) {
			index += pages.get(i).getSceneCount();
		}
		return index;
	}
	
	/**
	 * Returns {scene index in page, page index}; an unknown id falls back to the first scene.
	 */
	public final int[] locateScene(String sceneId) {
		int[] location = {0, 0}; // sceneInPageIndex, pageIndex
		
		Vector<Scene> allScenes = collectScenes();
		int sceneIdx = -1;
		int count = allScenes.size();
		for (int i=0; sceneIdx == -1 && i < count; ++i) {
			if (allScenes.get(i).sceneId.equals(sceneId)) {
				sceneIdx = i;
			}
		}
		// The page comes from the scene's page id, so a scene without a numeric page id gives
		// page -1.
		sceneIdx = (sceneIdx == -1) ? 0 : sceneIdx;
		location[1] = getScenePageNumber(sceneIdx);
		
		location[0] = sceneIdx - firstSceneIndexOfPage(location[1]);
		
		return location;
	}
	
	public final Scene findScene(String sceneId) {
		Scene found = null;
		Vector<Scene> allScenes = collectScenes();
		int count = allScenes.size();
		for (int i=0; found == null && i < count; ++i) {
			if (allScenes.get(i).sceneId.equals(sceneId)) {
				found = allScenes.get(i);
			}
		}
		return found;
	}

	/**
	 * The argument is a global scene index over all pages, not an index within a page.
	 */
	public final int getScenePageNumber(int sceneIndex) {
		// Index 0 and below always map to page 0; indexes past the scene count map to the last
		// page.
		if (sceneIndex <= 0) return 0;
		if (sceneIndex > countScenes()) return pages.size() - 1;
		
		Vector<Scene> allScenes = collectScenes();
		if (sceneIndex >= allScenes.size()) return -1;
		String pageId = allScenes.get(sceneIndex).pageId;
		if (pageId == "" || pageId == null) {
			return -1;
		}
		// Reads the leading integer of the page id as the page number, so "4_thumb" gives
		// 4; no leading integer gives -1.
		Scanner scanner = new Scanner(pageId);
		return (scanner.hasNextInt() == false) ? -1 : scanner.nextInt();
	}
	
	
	/**
	 * Adds a new appear transition to the collection.
	 * @param transition The transition to add.
	 */			
	public final void addAppearTransition(Transition transition) {
		// Transitions without a target are dropped; a second transition for the same target
		// replaces the first.
		if (transition.targetId != null && transition.targetId != "") {
			appearTransitions.put(transition.targetId, transition);				
		}
	}
	
	/**
	 * Adds a new disappear transition to the collection.
	 * @param transition The transition to add.
	 */	
	public final void addDisappearTransition(Transition transition) {
		if (transition.targetId != null && transition.targetId != "") {
			disappearTransitions.put(transition.targetId, transition);	
		}			
	}
	
	/**
	 * Gets an appear transition stored in the dictionary.
	 * @param targetId The target id of the appear transition.
	 * @return Transition returns the appear transition or null if not found.
	 */	
	public final Transition getAppearTransition(String targetId) {
		if (targetId == "" || targetId == null) return null;
		return appearTransitions.get(targetId);
	}
			
	/**
	 * Gets a disappear transition stored in the dictionary.
	 * @param targetId The target id of the disappear transition.
	 * @return Transition returns the disappear transition or null if not found.
	 */	
	public final Transition getDisappearTransition(String targetId) {
		if (targetId == "" || targetId == null) return null;
		return disappearTransitions.get(targetId);			
	}
	
	/**
	 * Gets an transition group stored in the dictionary.
	 * @param groupId The id of the group.
	 * @return TransitionGroup returns the group or null if not found.
	 */		
	public final TransitionGroup getGroup(String groupId) {
		if (groupId == null || groupId == "")  { return null; }
		return groups.get(groupId);				
	}
	
		//add a sequence of one or more scenes
	public final void addSequence(SceneSequence seq)
	{
		sequences.add(seq);
	}
	/**
	 * Throws when no sequence has been added yet.
	 */
	public final SceneSequence getLastSequence()
	{
		
		return sequences.lastElement();
	}
	
	/**
	 * Returns formatted cinematic for log or debug.
	 * @return String returns a formatted set of cinematic info for parsing verification.
	 */			
	@Override
	public final String toString() {
		String str = "cinematic with " + pages.size() + " pages \n";
		str = str + pages + "\n  appearTransitions \n ";
		str = str + appearTransitions + " \n disappearTransitions \n ";
		str = str + disappearTransitions + " \n   groups \n";
		str = str + groups;
		return str;
	}
	

}
