/*
 * Test activity that fills the screen with one ImageView, gets the ConnectionHelper singleton and
 * initializes it with a certificate file on external storage. When initialization reports an
 * established connection, it connects with itself as the ConnectionListener and runs the
 * push-notification test. Results come back through the listener methods: a successful connection
 * requests an issue source and all titles, and a preview result puts its bitmap into the image
 * view. The other test routines chain requests inside callbacks, such as issues fetched per title
 * once the title list arrives.
 */
package com.ralvavan.dp.connection.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.zave.ZavePart;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TestActivity extends Activity implements ConnectionListener
{
   /**
    * Created and set as the whole content in onCreate, before the helper is initialized;
    * onIssuePreviewFinished writes into it.
    */
   ImageView imageView;

   private static final String TAG = "DPConnection";
   
   /**
    * Assigned in onCreate before initialize is called, so the anonymous listeners that read it see
    * the helper.
    */
   ConnectionHelper dpConnect = null;
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      boolean logEnabled = Debug.LOGENABLED;

      
      imageView = new ImageView( this);
      // Fill-parent width and height, so the image view covers the activity once it becomes the
      // content view.
      imageView.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
      this.setContentView( imageView);
      dpConnect = ConnectionHelper.getInstance( this);
      // Plain concatenation onto the external storage directory, e.g. "/storage/x" gives
      // "/storage/x/myKiosk/certificat.aveapp".
      String certificatePath =  Environment.getExternalStorageDirectory() +"/myKiosk/certificat.aveapp";
      dpConnect.initialize( certificatePath, new OnConnectionHelperInitializedListener()
      {
         
         @Override
         public void onConnectionHelperInitialized(boolean connectionEstablished)
         {
            // Nothing further happens when initialization reports false. connect registers this
            // activity, so onConnectionEtablished and the other listener methods receive the
            // results. launchTests runs right after connect returns and does not wait for that
            // callback.
            if (connectionEstablished)
            {
               dpConnect.connect( TestActivity.this);
               launchTests();
            }
         }
      });

   }

   private void launchTests()
   {
      // Only the push test runs from here.
      pushTests();
      
   }

   private void inAppTests()
   {
      // Connect, the title request and the add-issue request are issued back to back, without
      // waiting for each other's callbacks.
      dpConnect.connect( "test@test.test", "1234", new OnConnectionEstablishedListener()
      {
         
         @Override
         public void onConnectionEtablished(ConnectionError connectionError)
         {
            StringBuilder builder = new StringBuilder("test ");
            // getMessage is called without a null check, so this assumes the helper passes an
            // error object even on success.
            builder.append(connectionError.getMessage());
         }
      }, true);

      dpConnect.getAllTitles( new AllTitlesListener()
      {
         
         @Override
         public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError error)
         {
            // One issues request per title, each using Date(0), the epoch start, and availability
            // All. Each callback carries its titleId so the replies can be told apart. A null list
            // would throw here.
            for (TitleInfo titleInfo : allTitles)
            {
                  dpConnect.getIssuesForTitle( titleInfo.getId(), new Date(0), ConnectionGlobals.IssueAvailability.All, new AllIssuesListener()
                  {
                     
                     @Override
                     public void onAllIssuesFinished(String titleId, List<IssueInfo> allIssues, ConnectionError error)
                     {
                        StringBuilder builder = new StringBuilder("onAllIssuesFinished, error:");
                        // Both error and allIssues are dereferenced, so both must be non-null for
                        // this callback.
                        builder.append(error.getMessage());
                        builder.append(" allIssues:");
                        builder.append(allIssues.size());
                        for (IssueInfo issueInfo : allIssues)
                        {
                           issueInfo.getId();
                        }
                        
                     }
                  });
            }
            
         }
      });
      

      // Literal arguments only. The callback's errorMessage is appended under a "requestId" label.
      dpConnect.addIssueToCurrentAccount( "9B21C53D3DD310D771A2C7B5AA82D3F6", "truc", "truc", "3", true, new OnIssueAddedListener()
      {
         
         @Override
         public void onIssueAdded(String titleId, ConnectionError error, String errorMessage)
         {
            StringBuilder builder = new StringBuilder("onIssueAdded : error:\"");
            builder.append(error.getMessage());
            builder.append("\" requestId:");
            builder.append(errorMessage);
         }
      });
   }

   private void accountTests()
   {
      dpConnect.getAllTitles( new AllTitlesListener()
      {
         
         @Override
         public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError error)
         {
            // Takes only the first title, so an empty list throws IndexOutOfBoundsException.
            // Unlike the loop in inAppTests, it passes a null date.
            dpConnect.getIssuesForTitle( allTitles.get( 0 ).getId(), null, ConnectionGlobals.IssueAvailability.All, new AllIssuesListener()
            {
               
               @Override
               public void onAllIssuesFinished(String titleId, List<IssueInfo> allIssues, ConnectionError error)
               {
                  
               }
            });
            
         }
      });
      
   }
   
   private void pushTests()
   {
      // The activity is passed as listener, so the outcome arrives in onNotificationSubscribed.
      dpConnect.subscribeToNotifications( "", null, this);
   }

   @Override
   public void onConnectionEtablished(ConnectionError connectionError)
   {
      // connectionError must be non-null. The source and title requests are made only when its
      // type is NoError.
      if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
      {
         // The result goes to the inline listener given here, not to this activity's own
         // onIssueSourceFinished.
         dpConnect.getSourceForIssue( "730323899D7F4F5FA4801634405338DB", "", null, new SourceIssueListener()
          {
              
              @Override
              public void onIssueSourceFinished( String issueId, String zaveUri, String hash, String ubihHash, ConnectionError error,List<ZavePart> zaveParts)
              {
                 
              }
          });

         dpConnect.getAllTitles( new AllTitlesListener()
         {
            
            @Override
            public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError error)
            {
               allTitles.toString();
            }
         });      
      }
   }

   @Override
   public void onAccountCreationFinished(ConnectionError connectionError)
   {
      StringBuilder builder = new StringBuilder("ConnectionHelperAccountCreationDidFinishWithError: ");
      builder.append(connectionError.getMessage());
   }

   @Override
   public void onLookUpAccountFinished(ConnectionError connectionError)
   {
      StringBuilder builder = new StringBuilder("ConnectionHelperLookUpDidFinishWithError: ");
      builder.append(connectionError.getMessage());
   }

   @Override
   public void onAccountLinked(ConnectionError connectionError)
   {
      StringBuilder builder = new StringBuilder("ConnectionHelperLinkDidFinishWithError: ");
      builder.append(connectionError.getMessage());
   }

   @Override
   public void onAccountUnlinked(ConnectionError connectionError)
   {
      StringBuilder builder = new StringBuilder("ConnectionHelperUnlinkDidFinishWithError: ");
      builder.append(connectionError.getMessage());
   }

   /**
    * Like several other listener methods below, this one has an empty body, so these results cause
    * no action in this activity.
    */
   @Override
   public void onAllCategoriesFinished(List<CategoryInfo> allCategories, ConnectionError error)
   {

   }

   @Override
   public void onIssuesForCategoriesFinished(List<IssueInfo> resultList, List<CategoryInfo> allCategories, HashMap<String, Object> params, ConnectionError error)
   {

   }

   @Override
   public void onIssueThumbFinished(HashMap<String, Object> params)
   {

   }

   @Override
   public void onIssueMiniThumbFinished(HashMap<String, Object> params)
   {

   }

   @Override
   public void onIssuePreviewFinished(HashMap<String, Object> params)
   {
      // The bitmap is read from the "image" key; a value of any other type fails the cast with
      // ClassCastException.
      Bitmap image = (Bitmap) params.get("image");
      imageView.setImageBitmap( image);

   }

   @Override
   public void onIssueSummaryFinished(HashMap<String, Object> params)
   {

   }

   @Override
   public void onIssuesMetadataFinished(HashMap<String, Object> params, ConnectionError error)
   {

   }

   @Override
   public void onNotificationSubscribed(ConnectionError error)
   {
      StringBuilder subscribedBuilder = new StringBuilder("onSubscribed : ");
      // Assumes a non-null error, as do the other callbacks that read its message.
      subscribedBuilder.append(error.getMessage());
   }

   @Override
   public void onNotificationUnsubscribed(ConnectionError error)
   {
      StringBuilder subscribedBuilder = new StringBuilder("onUnsubscribed : ");
      subscribedBuilder.append(error.getMessage());
   }

   /**
    * Pairs a hash with its hashUBIH counterpart. Both are empty strings when the no-argument
    * constructor is used. As a non-static inner class, each instance needs an enclosing
    * TestActivity.
    */
   public class Hashes
   {
      private String hash = "";
      private String hashUBIH = "";

      Hashes( )
      {
         
      }

      Hashes( String hash, String hashUBIH)
      {
         this.hash = hash;
         this.hashUBIH = hashUBIH;
      }
   }

   @Override
   public void onAllIssuesFinished(String titleId, List<IssueInfo> allIssues, ConnectionError error)
   {
      
   }
   
   @Override
   public void onIssueSourceFinished( String issueId, String zaveUri, String hash, String ubihHash, ConnectionError error,
           List<ZavePart> zaveParts) 
   {
      
   }

   @Override
   public void onUserSubscriptionsFinished(String userId, List<ProductInfo> subscriptions, ConnectionError error)
   {
      
   }

   @Override
   public void onTransactionRestored(ConnectionError error, String transactionId)
   {
      
   }
}
