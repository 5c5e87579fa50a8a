/*
 * Maps each layout element description class to a factory that builds the matching element view,
 * and turns a description into an element bound to it. A static map is filled by initFactories
 * both from the class initializer and at the start of every createElement call, so it is rebuilt
 * after clearFactories drops it. createElement picks a factory by the description's exact runtime
 * class. It falls back to an LEFrame when the description is not version managed and to LEDefault
 * when no factory matches, then binds the description to the new element. Thirty-two entries are
 * always registered and three more only on API level 14 or later.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.os.Build;

import com.ralvavan.dp.reader.layoutelements.actionconcentrator.LEActionConcentrator;
import com.ralvavan.dp.reader.layoutelements.actions.LEActionFrame;
import com.ralvavan.dp.reader.layoutelements.actions.LEPageActions;
import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.animatedslider.LEAnimatedSlider;
import com.ralvavan.dp.reader.layoutelements.draw.LEColorPicker;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEKaraoke;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.physicslight.LEPhysicsLight;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.specific.LEDefinition;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.spotdifferences.LESpotDifferences;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.synopsis.LESynopsis;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.togglebutton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextResizableDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;

import java.util.HashMap;
import java.util.Map;

public final class LayoutElementFactoryRegistry {

    /**
     * Keyed by the concrete description class; lookups use getClass(), so a subclass of a
     * registered description finds no entry unless it is registered itself. The field is null
     * before initialization and after clearFactories.
     */
    private static Map<Class<? extends LayoutElementDescription>, LayoutElementFactory> factories;

    static {
        // Fills the map when the class is loaded, so the first createElement call finds it ready.
        initFactories();
    }

    /**
     * Builds the whole map in one pass; the null check makes repeated calls do nothing until
     * clearFactories resets the field, which is what lets createElement call this every time at
     * little cost.
     */
    private static void initFactories() {
        if (factories == null) {
            factories = new HashMap<Class<? extends LayoutElementDescription>, LayoutElementFactory>();
            // The LEFrame factory doubles as the fallback for descriptions that are not version
            // managed, so removing this entry would send those descriptions to LEDefault instead.
            factories.put(LEFrameDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEFrame(pContext);
                }
            });
            // Every entry follows the same pattern: a stateless anonymous factory whose create
            // returns a fresh element on each call, so elements are never shared between
            // descriptions, and the context given to createElement goes straight to the element
            // constructor.
            factories.put(LEImageDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEImage(pContext);
                }
            });
            factories.put(LEImageCollectionDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEImagesCollection(pContext);
                }
            });
            // PDF and background PDF descriptions are separate keys, so each gets its own element
            // class, LEPDF here and LEBackgroundPDF further down.
            factories.put(LEPDFDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEPDF(pContext);
                }
            });
            factories.put(LEActionFrameDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEActionFrame(pContext);
                }
            });
            factories.put(LEWebViewDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEWebView(pContext);
                }
            });
            factories.put(LETextResizableDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LETextResizable(pContext);
                }
            });
            factories.put(LEMotionComposerDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEMotionComposer(pContext);
                }
            });
            factories.put(LETextDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEText(pContext);
                }
            });
            factories.put(LEVideoDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEVideo(pContext);
                }
            });
            factories.put(LESoundDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LESound(pContext);
                }
            });
            factories.put(LEAnimatedImageDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEAnimatedImage(pContext);
                }
            });
            factories.put(LESubLayoutDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LESubLayout(pContext);
                }
            });
            factories.put(LEKaraokeDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEKaraoke(pContext);
                }
            });
            factories.put(LEHighlightDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEHighlight(pContext);
                }
            });
            factories.put(LEMarkerDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEMarker(pContext);
                }
            });
            factories.put(LEToggleButtonDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEToggleButton(pContext);
                }
            });
            factories.put(LEMapDescription.class, new LayoutElementFactory() {
                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEMap(pContext);
                }
            });

            // Each description class appears once in the map, so the order of these puts does not
            // matter and no entry replaces another.
            factories.put(LEImageComparatorDescription.class, new LayoutElementFactory() {
                @Override
                    public LayoutElement<?> create(Context pContext) {
                        return new LEImageComparator(pContext);
                    }
                    });
            factories.put(LEPhysicsLightDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEPhysicsLight(pContext);
                }
            });

            factories.put(LEActionConcentratorDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEActionConcentrator(pContext);
                }
            });

            factories.put(LEMultiTriggerDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEMultiTrigger(pContext);
                }
            });

            factories.put(LEBackgroundPDFDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEBackgroundPDF(pContext);
                }
            });


            factories.put(LEColorPickerDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEColorPicker(pContext);
                }
            });

            factories.put(LEDrawDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEDraw(pContext);
                }
            });

            factories.put(LEPageActionsDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEPageActions(pContext);
                }
            });

            factories.put(LEAnimatedSliderDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEAnimatedSlider(pContext);
                }
            });

            factories.put(LESynopsisDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LESynopsis(pContext);
                }
            });

            factories.put(LEMenuDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEMenu(pContext);
                }
            });

            factories.put(LEDefinitionDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEDefinition(pContext);
                }
            });

            // ElementQuizz and Quizz descriptions map to different elements; a description's class
            // must match the key exactly to get the intended one.
            factories.put(LEElementQuizzDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEElementQuizz(pContext);
                }
            });


            factories.put(LEQuizzDescription.class, new LayoutElementFactory() {

                @Override
                public LayoutElement<?> create(Context pContext) {
                    return new LEQuizz(pContext);
                }
            });

            // The last three factories are added only when the device runs API level 14 or higher;
            // on older devices their descriptions find no factory and createElement yields an
            // LEDefault. The check runs while the map is built, so the outcome holds for the life
            // of that map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                factories.put(LESliceDescription.class, new LayoutElementFactory() {

                    @Override
                    public LayoutElement<?> create(Context pContext) {
                        return new LESlice(pContext);
                    }
                });

                factories.put(LEHideAndSeekDescription.class, new LayoutElementFactory() {

                    @Override
                    public LayoutElement<?> create(Context pContext) {
                        return new LEHideAndSeek(pContext);
                    }
                });

                factories.put(LESpotDifferencesDescription.class, new LayoutElementFactory() {

                    @Override
                    public LayoutElement<?> create(Context pContext) {
                        return new LESpotDifferences(pContext);
                    }
                });
            }
        }

    }

    /**
     * Returns a new element bound to the given description, or null when the chosen factory's
     * create throws. The description must be non-null, since isVersionManaged and getClass are
     * called on it before any check. Example: a version-managed LEImageDescription yields a new
     * LEImage holding that description, while an unregistered description class yields an
     * LEDefault holding it.
     */
    public static LayoutElement<? extends LayoutElementDescription> createElement(LayoutElementDescription layoutElementDescription, Context context) {
        // Rebuilds the map if clearFactories has run since the last call; otherwise this returns
        // at once.
        initFactories();
        LayoutElementFactory factory;
        // Only version-managed descriptions are dispatched by their own class; any other
        // description is drawn as an LEFrame, whatever its actual type.
        if (layoutElementDescription.isVersionManaged()) {
            factory = factories.get(layoutElementDescription.getClass());
        } else {
            // The description is still bound to the LEFrame below, so the frame receives a
            // description that may be of a different type.
            factory = factories.get(LEFrameDescription.class);
        }
        // Declared as the raw type so that any factory's LayoutElement<?> and LEDefault can share
        // one variable and accept setLayoutElementDescription with the base description type.
        LayoutElement element = null;
        // A missing factory is not an error here: the else branch falls back to LEDefault.
        if (factory != null) {
            try {
                element = factory.create(context);
            } catch (Exception e) {
                // Any exception from a factory ends the call with null, before the description is
                // bound, so callers have to handle a null element.
                StringBuilder str = new StringBuilder();
                str.append("Can't create element for class : ");
                str.append(layoutElementDescription.getClass().getName());

                return null;
            }
        } else {
            // LEDefault is the catch-all for classes with no entry, including the three API-14
            // types on older devices.
            element = new LEDefault(context);
        }
        // Binding happens after construction, so each element's constructor runs without its
        // description and receives it only here.
        element.setLayoutElementDescription(layoutElementDescription);

        return element;
    }

    /**
     * Empties and drops the map; the next createElement call rebuilds it through initFactories, so
     * this releases the factories without leaving the registry unusable.
     */
    public static void clearFactories() {
        if (factories != null) {
            factories.clear();
            factories = null;
        }
    }
}
