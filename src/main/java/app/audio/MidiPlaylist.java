package app.audio;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlaylist
{
  /** Создание объекта-плеера */
  static Player pl;
  
  /**
   * These fields are static, so constructing a new playlist replaces the tracks and loop counts
   * for every caller.
   */
  static String[] mediastId;
  static int[] cycles;
  /*===================   Playlist constructor   ===========================*/
  
  /** Создадим playlist */
  public MidiPlaylist(String[] mediastId,int[] cycles){
      
      MidiPlaylist.mediastId=mediastId;
      // The loop counts are copied, so later changes to the caller's array have no effect. The
      // name array is kept by reference.
      MidiPlaylist.cycles=new int[cycles.length];
      for(int i=0;i<MidiPlaylist.cycles.length;i++){
          MidiPlaylist.cycles[i]=cycles[i];    
      }
      System.out.println("aaaaaa");
      // The first track is loaded but not started, and an empty name array fails here. A player
      // left by an earlier playlist is stopped and closed first.
      stopMusic();
      this.loadTrack(0);
  }
  
  
  
  /*==========================   Player Manage   ========================*/    
  
   public static void loadTrack(int trackID){   
    // Создание ссылки на поток данных из resource
    InputStream inputMediaStream=new String().getClass().getResourceAsStream("/mid/"+mediastId[trackID]);
    try {
      // создание плеера        
      pl = Manager.createPlayer(inputMediaStream, "audio/midi");        
      // trackID must be a valid index into both arrays. If player creation fails, the error is
      // printed and pl keeps its previous player.
      pl.realize();
      pl.prefetch();
      // Under MMAPI, -1 means loop forever and 0 is rejected, which sends it to the catch.
      pl.setLoopCount(cycles[trackID]);
    }
    catch (Exception ex){
        ex.printStackTrace();
    	System.out.println("music");
    }
  }
   
   public void loadLogoMusic(){
	    // Создание ссылки на поток данных из resource
	    InputStream inputMediaStream=this.getClass().getResourceAsStream("/logo/sound1.mid");
	    stopMusic();
	    try {
	      // создание плеера        
	      pl = Manager.createPlayer(inputMediaStream, "audio/midi");        
	      pl.realize();
	      pl.prefetch();
	      pl.setLoopCount(1);
	    }
	    catch (Exception ex){
	        ex.printStackTrace();
	    	System.out.println("music");
	    }
	  
	   try {
		      pl.start();
		    }
		    catch (MediaException mexcp){           
		    }
		    catch (Exception ex){
		    
		    }
  }
   
   
   public static void playTrack(int trackID)   {
    // The old player is stopped and closed before the new one replaces pl.
    stopMusic();
    loadTrack(trackID);
    
    try {
      pl.start();
    }
    catch (MediaException mexcp){           
    }
    catch (Exception ex){
    
    }
  }
   
   public static final void stopMusic(){
       // If any step fails, including when pl is still null, the remaining steps are skipped
       // without notice.
       try {
           pl.stop();
           pl.deallocate();
           pl.close();
       }
       catch(Exception e){
   
       }
   }
  
//ReleaseMemory  
  public final void closePlayer(){
    // Unlike stopMusic, this has no catch, so it throws when pl is null.
    pl.close();
  } 
}
