/*
 * Touch listener for LEElementQuizz that treats a gesture as handled only when the base class
 * accepts it and it is a confirmed single tap, which it forwards to the element's onSingleTap.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;

public final class LEQuizzEventListener extends LayoutElementTouchListener<LEElementQuizz>
{
    
    public LEQuizzEventListener(final LEElementQuizz layoutElement)
    {
        super(layoutElement);
    }
    
    @Override
    public final boolean handleGesture(final GestureType gestureType, final SwipeDirection swipeDirection, final Constants.Point touchedPagePosition)
    {
        // The base class result gates the check: any other gesture type returns false even when
        // the base accepted it.
        boolean res = super.handleGesture(gestureType, swipeDirection, touchedPagePosition);
        if (res)
        {
            res = false;
            if (gestureType == GestureType.SingleTapUpConfirmed)
            {
                layoutElement.onSingleTap();
                res = true;
            }
        }
        
        return res;
    }
    
    @Override
    public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection)
    {
        // Raw gesture detection is never claimed, so gestures only count through handleGesture.
        return false;
    }
    
}
