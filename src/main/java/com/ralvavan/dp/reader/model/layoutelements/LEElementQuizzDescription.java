/*
 * Describes a quiz element: a map from each answer text to whether it is correct, a default text,
 * and an element type that is either multiChoice or textChoice. The constructor that takes a type
 * keeps answers in insertion order and enables user interaction. The no-arg constructor uses an
 * unordered map and the textChoice type, so the order of choices depends on which constructor
 * built the object.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description of an quiz element.
 */
public class LEElementQuizzDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;
    public static final String ELEMENT_TYPE_MULTICHOICE = "multiChoice";
    public static final String ELEMENT_TYPE_TEXTCHOICE = "textChoice";
    
    protected Map<String, Boolean> _answers;
    protected String _defaultText;
    
    protected String _elementType;

    /**
     * Constructor.
     */
    public LEElementQuizzDescription(String elementType) {
        super();
        // Only this constructor turns user interaction on; the no-arg one leaves the inherited
        // value as it is.
        _userInteractionEnable = true;
        _answers = new LinkedHashMap<String, Boolean>();
        // Stored exactly as passed, without the case-insensitive normalising that setElementType
        // applies.
        _elementType = elementType;
    }
    
    public LEElementQuizzDescription() {
        super();
        _answers = new HashMap<String, Boolean>();
        _elementType = ELEMENT_TYPE_TEXTCHOICE;
    }
    
    public void setElementType(String elementType) {
        // Case-insensitive, so "MULTICHOICE" is stored as "multiChoice"; null or any other text
        // becomes textChoice.
        if (elementType != null && elementType.equalsIgnoreCase(ELEMENT_TYPE_MULTICHOICE)) {
            _elementType = ELEMENT_TYPE_MULTICHOICE;
        }
        else {
            _elementType = ELEMENT_TYPE_TEXTCHOICE;
        }
    }
    
    public String getElementType() {
        return _elementType;
    }
    
    public void addAnswer(String answer, boolean isCorrect) {
        // Adding an answer text that is already present replaces its correctness flag instead of
        // adding a second entry.
        _answers.put(answer, isCorrect);
    }
    
    public void removeAnswer(String answer) {
        _answers.remove(answer);
    }
    
    public boolean isCorrectAnswer(String answer) {
        // Unknown answers are treated as wrong instead of being looked up and unboxed.
        if (_answers.containsKey(answer)) {
            return _answers.get(answer);
        }
        
        return false;
    }
    
    public String getDefaultText() {
        return _defaultText;
    }
    
    public void setDefaultText(String defaultText) {
        _defaultText = defaultText;
    }
    
    public List<String> getChoices() {
        // Returns a fresh list, so changing it leaves the answers unchanged.
        return new LinkedList<String>(_answers.keySet());
    }
    
    public String getCorrectAnswer() {
        // Returns the first answer marked correct in map iteration order, and "" when none is
        // marked correct.
        for (String poss : _answers.keySet()) {
            if (_answers.get(poss)) {
                return poss;
            }
        }
        
        return "";
    }
}
