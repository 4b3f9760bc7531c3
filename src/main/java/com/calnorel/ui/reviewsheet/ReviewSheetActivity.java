package com.calnorel.ui.reviewsheet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sb.data.client.common.StringUtils;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.ui.activity.SbAbstractActivity;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class ReviewSheetActivity extends SbAbstractActivity
{
   public static final String EXTRA_NUM_CARDS = "EXTRA_NUM_CARDS";
   
   private static String TAG = ReviewSheetActivity.class.getSimpleName();

   private static List<CardUserDisplay> sActiveCardList;
   
   private int cardCnt = 0;
   private int reviewSheetSessionSize = 0;
   
   private SbAudioPlayer mAudioPlayer;
   
   private Context mContext;
   
   private String playBtnPath = "file:///android_asset/play_audio_sm.png";
   

   /**
    * Sets the cards to show, kept for the duration of the activity
    * @param activeCardList
    */
   public static void setActiveCardList(List<CardUserDisplay> activeCardList)
   {
      sActiveCardList = activeCardList;
   }


   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      // get the rev sheet session size from this intents extras so loop knows when to stop
      Bundle bundle = getIntent().getExtras();
      if (bundle != null)
      {
         reviewSheetSessionSize = bundle.getInt(ReviewSheetActivity.EXTRA_NUM_CARDS, 0);
      }
      
      // init card counter for loop which processes all the sActiveCardList card fronts/backs
      cardCnt = 0;
      
      if(sActiveCardList == null || sActiveCardList.isEmpty())
      {
         // pop back, no cards left
          finish();
      }
      
      setContentView(R.layout.activity_review_sheet);
      
      // create an audio player for audio file loops
      mAudioPlayer = new SbAudioPlayer();

      // html of the whole review sheet
      StringBuilder htmlBuffer = new StringBuilder();
      
      // add html header
      htmlBuffer.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-16\" />" +
            "<title>Review Sheet</title>" +
            "<style type=\"text/css\">img { max-width: 300px; }" +
            "hr {" +
            "border:0;" +
            "border-top:1px solid rgb(200,200,200);" +
            "height:1px;" +
            "}" +
            ".term { " +
            "color:rgb(0,175,225);" +
            "}" +
            ".separator { " +
            "border-bottom:1px dashed rgb(200,200,200); " +
            "}" +
            "<body { font-family: Helvetica,sans-serif; -webkit-user-modify: read-write-plaintext-only; } ></style></head><body>" +
             // js fn called by the audio play buttons
            "<script type=\"text/javascript\">" +
            "function init(thisUrl){" +
            "AndroidFunction.playAudio(thisUrl);" +
            "}" +
            "</script>");
      
      if(sActiveCardList != null)
      {
         Iterator<CardUserDisplay> iterator = sActiveCardList.iterator();
         // process at least one card, then stop once the session size is reached or the list ends
         do
         {
            if (!iterator.hasNext())
            {
               break;
            }
            CardDisplay flashCard = iterator.next();

            String termText = getTerm(flashCard);
            String termMediaUrl = getTermImage(flashCard);

            String definitionText = getDefinition(flashCard);
            String definitionMediaUrl = getDefinitionImage(flashCard);
        
            // add the card front media (image or audio)
            if(termMediaUrl != null)
            {
               if(termMediaUrl.trim().length() > 0)
               {
                  if(checkIsAudio(flashCard, 0))
                  {
                     String termUrlHtml = String.format("<center><input type=\"image\" src=\"%s\" name=\"saveForm\" class=\"btTxt submit\" id=\"saveForm\"  onclick=\"javascript:return init(\'%s\');\"/></center>", playBtnPath, TextUtils.htmlEncode(escapeJsString(termMediaUrl))); 
                     htmlBuffer.append(termUrlHtml);
                  }
                  else
                  {
                     // encode the file name part of the url
                     String cleanUrl;
                     
                     int filePos = termMediaUrl.lastIndexOf('/') + 1;
                     
                     try
                     {
                        URI uri = new URI(termMediaUrl.substring(0, filePos) + URLEncoder.encode(termMediaUrl.substring(filePos), "utf-8"));
                        cleanUrl = uri.toASCIIString();
                     }
                     catch (Exception e)
                     {
                        // no need to notify user, they will see broken image card
                        cleanUrl = termMediaUrl;
                     }
                     
                     String termUrlHtml = String.format("<p><center><img src=\"%s\"></center></p>", TextUtils.htmlEncode(cleanUrl)); 
                     htmlBuffer.append(termUrlHtml);
                  }
                  
               }
            }
              
            
            if(termText != null && termText.length() > 0 && termText != " ")
            {
               String questionHtml = String.format("<p class=\"term\"><div><font color=\"#00afe1\">%s</font></div></p>", StringUtils.replaceNonStandardHTML(termText));
               htmlBuffer.append(questionHtml);
               htmlBuffer.append("<p class=\"separator\"></p>");
            }
            else
            {
               htmlBuffer.append("<p class=\"separator\"></p>");
            }
            
            
            if(definitionMediaUrl != null)
            {
               if(definitionMediaUrl.trim().length() > 0)
               {
                  if(checkIsAudio(flashCard, 1))
                  {
                     String definitionUrlHtml = String.format("<center><input type=\"image\" src=\"%s\" name=\"saveForm\" class=\"btTxt submit\" id=\"saveForm\"  onclick=\"javascript:return init(\'%s\');\"/></center>", playBtnPath, TextUtils.htmlEncode(escapeJsString(definitionMediaUrl))); 
                     htmlBuffer.append(definitionUrlHtml);
                  
                  }
                  else
                  {
                     // encode the file name part of the url
                     String cleanUrl;
                     
                     int filePos = definitionMediaUrl.lastIndexOf('/') + 1;
                     
                     try
                     {
                        URI uri = new URI(definitionMediaUrl.substring(0, filePos) + URLEncoder.encode(definitionMediaUrl.substring(filePos), "utf-8"));
                        cleanUrl = uri.toASCIIString();
                     }
                     catch (Exception e)
                     {
                        // no need to notify user, they will see broken image card
                        cleanUrl = definitionMediaUrl;
                     }
                     
                     String definitionUrlHtml = String.format("<p><center><img src=\"%s\"></center></p>", TextUtils.htmlEncode(cleanUrl)); 
                     htmlBuffer.append(definitionUrlHtml);
                  }
                  
               }
            }

            
            if(definitionText != null && definitionText.length() > 0 && definitionText != " ")
            {
               String definitionHtml = String.format("<p><div>%s</div></p>", StringUtils.replaceNonStandardHTML(definitionText));
               htmlBuffer.append(definitionHtml);
            }
            
            htmlBuffer.append("<hr>");
            cardCnt++;
         }
         while (cardCnt < reviewSheetSessionSize);
      }
         
      // add html finish
      htmlBuffer.append("</body></html>");
      
      LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
      
      WebView webView = new WebView(this);

      // enable the javascript bridge for audio playback
      addJavaScript(webView);
      webView.loadDataWithBaseURL(null, htmlBuffer.toString(), "text/html", "UTF-8", null);
      mainLayout.addView(webView);
   }
   
   
   /**
    * Creates a connection between JavaScript and onClick within android
    * onClick fires the myJavaScriptInterface.playAudio(...)
    * pass in the string url
    * @param webView
    */
   @SuppressLint("NewApi")
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
   private void addJavaScript(WebView webView) {
       JavaScriptInterface myJavaScriptInterface
              = new JavaScriptInterface(this);

       webView.getSettings().setJavaScriptEnabled(true);
       webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
   }

    public class JavaScriptInterface {
        Context mContext;

       /** Instantiate the interface and set the context */
       JavaScriptInterface(Context c) {
           mContext = c;
       }

       /** Play the audio at the given url from the web page */
       // Note this fn name is case sensitive must match AndroidFunction.playAudio ...
       @JavascriptInterface
       public void playAudio(String audioUrl) {
           playQuizAudioUrl(null, audioUrl);
       }
    }
    
    
    // view is unused, url is passed to mAudioPlayer
    public void playQuizAudioUrl(View btn1V, String audioUrl) 
    {
       // now we can finally try to set the url of the sound sample to play
       if (mAudioPlayer != null) 
       {
          boolean success = mAudioPlayer.playAudioUrlAsync(audioUrl);
          if (success)
          {
             mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
             {
                @Override
                public void onCompletion(MediaPlayer mp) 
                {
                }
             });
          }
          // the url was empty or the url was bad 
          else
          {
             // The page's bridge calls this off the main thread, so the dialog is shown on it.
             runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   handleUrlError();
                }
             });
          }
       }
    }
    
    /**
     * Is the supplied 0=(front)/1=(back)sided card side a Chunk Subtype audio?
     * @param flashCard to consider
     * @param cardSide 0 for front, 1 for back
     * @return true if Chunk Subtype is audio, else false
     */
    private boolean checkIsAudio(CardDisplay flashCard, int cardSide)
    {
       boolean result = false;
       
       if(flashCard.getChunks().size() > cardSide)
       {
          if(flashCard.getChunks().get(cardSide) != null)
          {
             InputChunk thisChunk = (InputChunk)flashCard.getChunks().get(cardSide);
             if(thisChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO)
             {
                result = true;
             }
          }
       }
      
       return result;
       
    }
    
    private void handleUrlError()
    {
       // building the dialog box
       AlertDialog.Builder builder = new AlertDialog.Builder(this);

       // setting the title of the box
       builder.setTitle(R.string.audio_file_problem);
       // the message to print in it
       builder.setMessage(R.string.audio_could_not_play);
       builder.setCancelable(false);
       // a yes on click response that returns to the activity
       builder.setPositiveButton(R.string.ok,  null);
       
       AlertDialog alert = builder.create();
       // opening the dialog box
       alert.show();
    }
   
    @Override
    protected void onStop() {
       super.onStop();
       if (mAudioPlayer != null) {
          mAudioPlayer.stopAndResetAudio();
       }
    }
    

   @Override
   public void onDestroy()
   {
      super.onDestroy();

      if (mAudioPlayer != null) 
      {
         mAudioPlayer.dispose();
         mAudioPlayer = null;
      }
   }
   
   private static InputChunk getChunk(CardDisplay card, int chunkNumber)
   {
      List<ChunkBase> chunks = card.getChunks();
      return (chunks != null && chunks.size() > chunkNumber && chunks.get(chunkNumber) instanceof InputChunk)
            ? (InputChunk) chunks.get(chunkNumber) : null;
   }

   private static String getTerm(CardDisplay card)
   {
      InputChunk in = getChunk(card, 0);

      String result = (in != null) ? in.getText() : null;
      return result == null ? "" : result;
   }

   private static String getDefinition(CardDisplay card)
   {
      InputChunk in = getChunk(card, 1);

      String result = (in != null) ? in.getText() : null;
      return result == null ? "" : result;
   }

   private static String getImage(CardDisplay card, int chunkNumber)
   {
      InputChunk in = getChunk(card, chunkNumber);
      String url = (in != null) ? in.getUrl() : null;
      return (url != null && url.trim().length() == 0) ? null : url;
   }
   
   
   private static String getTermImage(CardDisplay card)
   {
      return getImage(card, 0);
   }
   
   
   private static String escapeJsString(String value)
   {
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '<': sb.append("\\u003c"); break;
            case '>': sb.append("\\u003e"); break;
            case '\u2028': sb.append("\\u2028"); break;
            case '\u2029': sb.append("\\u2029"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
   
   
   private static String getDefinitionImage(CardDisplay card)
   {
      return getImage(card, 1);
   }
}
