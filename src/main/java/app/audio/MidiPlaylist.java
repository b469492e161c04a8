package app.audio;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlaylist
{
  /** Создание объекта-плеера */
  static Player player;
  
  /**
   * These fields are static, so constructing a new playlist replaces the tracks and loop counts
   * for every caller.
   */
  static String[] trackNames;
  static int[] loopCounts;
  /*===================   Playlist constructor   ===========================*/
  
  /** Создадим playlist */
  public MidiPlaylist(String[] trackNames,int[] loopCounts){
      
      MidiPlaylist.trackNames=trackNames;
      // The loop counts are copied, so later changes to the caller's array have no effect. The
      // name array is kept by reference.
      MidiPlaylist.loopCounts=new int[loopCounts.length];
      for(int i=0;i<MidiPlaylist.loopCounts.length;i++){
          MidiPlaylist.loopCounts[i]=loopCounts[i];    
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
    InputStream inputMediaStream=new String().getClass().getResourceAsStream("/mid/"+trackNames[trackID]);
    try {
      // создание плеера        
      player = Manager.createPlayer(inputMediaStream, "audio/midi");        
      // trackID must be a valid index into both arrays. If player creation fails, the error is
      // printed and player keeps its previous value.
      player.realize();
      player.prefetch();
      // Under MMAPI, -1 means loop forever and 0 is rejected, which sends it to the catch.
      player.setLoopCount(loopCounts[trackID]);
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
	      player = Manager.createPlayer(inputMediaStream, "audio/midi");        
	      player.realize();
	      player.prefetch();
	      player.setLoopCount(1);
	    }
	    catch (Exception ex){
	        ex.printStackTrace();
	    	System.out.println("music");
	    }
	  
	   try {
		      player.start();
		    }
		    catch (MediaException mexcp){           
		    }
		    catch (Exception ex){
		    
		    }
  }
   
   
   public static void playTrack(int trackID)   {
    // The old player is stopped and closed before the new one replaces player.
    stopMusic();
    loadTrack(trackID);
    
    try {
      player.start();
    }
    catch (MediaException mexcp){           
    }
    catch (Exception ex){
    
    }
  }
   
   public static final void stopMusic(){
       // If any step fails, including when player is still null, the remaining steps are skipped
       // without notice.
       try {
           player.stop();
           player.deallocate();
           player.close();
       }
       catch(Exception e){
   
       }
   }
  
//ReleaseMemory  
  public final void closePlayer(){
    // Unlike stopMusic, this has no catch, so it throws when player is null.
    player.close();
  } 
}
