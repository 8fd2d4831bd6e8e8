/*
 * Stores listening history, downloaded Voice records, their Voicetype categories and a single
 * Mobile row with id '1' in the FinalDb database "mhtsjtingshu". Every method opens the database
 * through FinalDb.create with the stored Context and escapes WHERE values through quote. Each
 * method swallows exceptions and returns null, a new Mobile or a default instead. Voice rows carry
 * a state string: the queries here select '0', '1' and '2', and getVoicetype counts the state '2'
 * rows in each category. History entries are built from the current chapter and category held by
 * MyApplication.
 */
package com.galmedex.mkl.tingshu.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.music.StrTime;
import com.galmedex.mkl.tingshu.vo.Mobile;
import com.galmedex.mkl.tingshu.vo.UserHistory;
import com.galmedex.mkl.tingshu.vo.Voice;
import com.galmedex.mkl.tingshu.vo.Voicetype;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DbUtil {
	private Context context;
	public DbUtil(Context acontext){
		this.context = acontext;
	}
	/**
	 * Turns any value into a single-quoted SQL literal with inner quotes doubled, so it's becomes
	 * 'it''s'. Null becomes the literal 'null' through String.valueOf.
	 */
	private static String quote(Object value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	public void initDataSource() {
		try {
			FinalDb.create(context, "mhtsjtingshu",true);
		} catch (Exception e) {
		}
	}
	@SuppressWarnings("unchecked")
	public List<UserHistory> getUserHistoryList() {
		// Returns null on any failure; rows come newest id first.
		List<UserHistory> list =null;
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			list = db.findAll(UserHistory.class,"id desc");
		} catch (Exception e) {
		}
		return list;
	}
	public void addUserHistory(){
		try {
			HashMap cv = MyApplication.getInstance().getCv();
			HashMap cvt = MyApplication.getInstance().getCvt();
			// With no current chapter or no player, nothing is saved, yet his is still set to
			// true.
			if(cv==null||MyApplication.mediaPlayer==null){
				MyApplication.his = true;
				return;
			}
			UserHistory uh = new UserHistory();
			uh.setTitleid(WebTools.show(cv.get("id")));
			uh.setTitle(WebTools.show(cv.get("title")));
			uh.setTypeid(WebTools.show(cvt.get("id")));
			uh.setName(WebTools.show(cvt.get("name")));
			uh.setZz(WebTools.show(cvt.get("zz")));
			uh.setBy(WebTools.show(cvt.get("by")));
			uh.setJs(WebTools.show(cvt.get("js")));
			uh.setUpadtetime(WebTools.show(cvt.get("upadtetime")));
			uh.setViewtime(WebTools.show(cvt.get("viewtime")));
			uh.setZt(WebTools.show(cvt.get("zt")));
			uh.setPicurl(WebTools.show(cvt.get("picurl")));
			uh.setState(WebTools.show(cvt.get("state")));
			// The position is stored twice: as raw milliseconds and as the string StrTime.getTime
			// formats from it.
			uh.setLastposition(MyApplication.mediaPlayer.getCurrentPosition());
			uh.setLasttime(StrTime.getTime(WebTools.show(MyApplication.mediaPlayer.getCurrentPosition())));
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			// Earlier rows with the same typeid and state are deleted before the save, so history
			// written this way keeps one entry per category and state.
			db.deleteByWhere(UserHistory.class, " typeid = "+quote(uh.getTypeid())+" and state = "+quote(WebTools.show(cvt.get("state")))+" ");
			db.save(uh);
			// Reached only after a successful save; an exception, such as one from a null cvt,
			// skips it and leaves his unchanged.
			MyApplication.his = true;
		} catch (Exception e) {
		}
	}
	public void delUserHistory(String titleid){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			db.deleteByWhere(UserHistory.class, " titleid = "+quote(titleid)+" ");
		} catch (Exception e) {
		}
	}
	public void delUserHistoryAll(){
		try {
			List<UserHistory> uhlist = getUserHistoryList();
			// Deletes each row by its titleid; a null list throws here and the exception is
			// swallowed.
			for (UserHistory uh : uhlist) {
				delUserHistory(uh.getTitleid());
			}
		} catch (Exception e) {
		}
	}
	@SuppressWarnings("unchecked")
	public void addVoicetype(Voicetype vt){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			List<Voicetype> vtlist = db.findAllByWhere(Voicetype.class, " id = "+quote(vt.getId())+" ");
			// Saves only when no row has this id, so a duplicate is ignored rather than updated.
			if(null==vtlist||vtlist.size()<=0){
				db.save(vt);
			}
		} catch (Exception e) {
		}
	}
	@SuppressWarnings("unchecked")
	public void addVoice(Voice v){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			List<Voice> vlist = db.findAllByWhere(Voice.class, " id = "+quote(v.getId())+" ");
			if(null==vlist||vlist.size()<=0){
				db.save(v);
			}
		} catch (Exception e) {
		}
	}
	@SuppressWarnings("unchecked")
	public List<Voice> getDownVoice() {
		List<Voice> vlist =null;
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			vlist = db.findAllByWhere(Voice.class, " state = '0' ","typeid,zj");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vlist;
	}
	@SuppressWarnings("unchecked")
	public List<Voice> getDowningVoice() {
		List<Voice> vlist =null;
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			vlist = db.findAllByWhere(Voice.class, " state = '1' ","typeid,zj");
		} catch (Exception e) {
		}
		return vlist;
	}
	public void editDownVoiceState(Voice voice,String state){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			voice.setState(state);
			db.update(voice," id = "+quote(voice.getId())+" ");
		} catch (Exception e) {
		}
	}
	/**
	 * Both fields are set on the caller's object before the update, so that object shows them even
	 * if the update fails.
	 */
	public void editDownVoiceSize(Voice voice,int compeleteSize,int progress){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			voice.setCompeleteSize(compeleteSize);
			voice.setProgress(progress);
			db.update(voice," id = "+quote(voice.getId())+" ");
		} catch (Exception e) {
		}
	}
	public void delmdlist(Voice v){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			db.deleteByWhere(Voice.class, " id = "+quote(v.getId())+" ");
		} catch (Exception e) {
		}
	}
	@SuppressWarnings("unchecked")
	public String isDown(String id){
		// "0" is returned when no row matches and on error, the same value as a row whose state is
		// '0'.
		String state = "0";
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			List<Voice> vlist = db.findAllByWhere(Voice.class, " id = "+quote(id)+" ");
			if(null!=vlist&&vlist.size()>0){
				state = vlist.get(0).getState();
			}
		} catch (Exception e) {
		}
		return state;
	}
	@SuppressWarnings("unchecked")
	public List<Voicetype> getVoicetype() {
		List<Voicetype> vtlist = null;
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			vtlist = db.findAll(Voicetype.class);
			// Sets mnum on each category to its count of state '2' Voice rows; a null query result
			// counts as 0. Any exception turns the whole result into null.
			if(vtlist!=null){
				for (int i = 0; i < vtlist.size(); i++) {
					List<Voice> vlist = db.findAllByWhere(Voice.class, "  state = '2' and typeid = "+quote(vtlist.get(i).getId())+" ");
					if(null!=vlist){
						vtlist.get(i).setMnum(vlist.size());
					}else{
						vtlist.get(i).setMnum(0);
					}
				}
			}
		} catch (Exception e) {
			vtlist = null;
		}
		return vtlist;
	}
	public void delvoicetype(Voicetype vt){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			// Removes the category, then every Voice row with its typeid.
			db.deleteByWhere(Voicetype.class, " id = "+quote(vt.getId())+" ");
			db.deleteByWhere(Voice.class, " typeid = "+quote(vt.getId())+" ");
		} catch (Exception e) {
		}
	}
	@SuppressWarnings("unchecked")
	public List<Voice> getAreadyDown(Voicetype vt) {
		List<Voice> vlist=null;
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			vlist = db.findAllByWhere(Voice.class, " state = '2' and typeid = "+quote(vt.getId())+" ","zj");
		} catch (Exception e) {
		}
		return vlist;
	}
	public Mobile getMobile(){
		// Starts as a new Mobile so callers never get null; only the row with id '1' is read.
		Mobile mb = new Mobile();
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			List<Mobile> mblist = db.findAllByWhere(Mobile.class, " id = '1' ");
			if(mblist!=null&&mblist.size()>0){
				mb = mblist.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mb;
	}
	public void editSbid(String sbid){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			Mobile mb = this.getMobile();
			// A new Mobile's id is "", so the first call saves the row with id '1'.
			if(mb.getId().equals("1")){
				mb.setSbid(sbid);
				db.update(mb, " id = '1' ");
				Log.i(MyApplication.TAG, "update:");
			}else{
				mb.setSbid(sbid);
				mb.setId("1");
				db.save(mb);
				Log.i(MyApplication.TAG, "save:");
			}
		} catch (Exception e) {
		}
	}
	public void editUserid(String userid){
		try {
			FinalDb db = FinalDb.create(context, "mhtsjtingshu",true);
			Mobile mb = this.getMobile();
			// Same upsert as editSbid: updates the id '1' row when it exists, otherwise saves the
			// fresh Mobile as id '1'.
			if(mb.getId().equals("1")){
				mb.setUserid(userid);
				db.update(mb, " id = '1' ");
			}else{
				mb.setUserid(userid);
				mb.setId("1");
				db.save(mb);
			}
		} catch (Exception e) {
		}
	}
}
