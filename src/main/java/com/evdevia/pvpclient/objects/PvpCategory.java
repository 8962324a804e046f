/*
 * Holds one category node read from JSON, with its child categories, its entries and a free-form
 * info map, plus paging and history flags that start at fixed defaults. The two static parsers
 * turn a JSON tree into one category or into a list, using a lenient mapper, and return null
 * instead of throwing. The remaining getters read display data from info by fixed keys and fall
 * back to plain fields or empty values. Callers pass a language code when they want localized
 * text.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PvPCategory object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpCategory implements Serializable {
   public int id;
   public int depth;
   public String fullids;
   public String name;
   public String fullName;
   public String description;
   public int parentId;
   public int entriesCount;
   public int partnerId;
   public long createdAt;
   public long updatedAt;
   public int privacy;
   public int status;
   public ArrayList<PvpCategory> children;
   public  List<PvpEntry> entries;
   /**
    * The getters below cast values from this map to String, so the keys they read are expected to
    * hold text.
    */
   public Map<String, Object> info;
   public boolean entriesRefreshed = false;

   /**
    * These fields are public, so the parser fills them too when the payload has keys with the same
    * names.
    */
   public int entryCurrentPage = 1;
   public boolean entryLoading = false;
   public boolean endOfList = false;
   public boolean isHistoryItem = false;
   public String historyType = "";
   public boolean emptyData = false;


   public PvpCategory(){
   }

   /**
    * Builds a history placeholder with no id or name. It is flagged as a history item with empty
    * data and tagged with the given type.
    */
   public PvpCategory(String histType) {
      historyType = histType;
      isHistoryItem = true;
      emptyData = true;
   }

   /**
    * Unknown JSON keys are skipped and unrecognized enum values read as null. Any other failure is
    * printed and returned as null, so callers must null-check.
    */
   public static ArrayList<PvpCategory> parseListFromJsonNode(JsonNode jsonNode) {
      ObjectMapper om = new ObjectMapper();
      om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
      try {
         TypeReference<ArrayList<PvpCategory>> typeRef = new TypeReference<ArrayList<PvpCategory>>() {};
         return om.readValue(jsonNode.traverse(), typeRef);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Uses the same lenient settings as the list parser but converts the tree directly; returns
    * null on failure.
    */
   public static PvpCategory parseOneFromJsonNode(JsonNode jsonNode) {
      ObjectMapper om = new ObjectMapper();
      om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
      try {
         return om.treeToValue(jsonNode, PvpCategory.class);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public String posterUrlString(){

      // A poster stored as an empty string counts as missing, so both an absent poster and a blank
      // one give null.
      if (info != null && info.containsKey("poster") && info.get("poster") != null && !info.get("poster").equals("")) {
         return (String) info.get("poster");
      }
      return null;
   }

   // name for the given language ("<lang>_name" in info), else the info label, else the plain name
   public String getCategoryName(String... args){
      // Starts empty so that a missing or null localized name falls through to the label check.
      String namelang="";
      if (info != null && args.length > 0 && args.length > 0) {
         String langname = args[0]+"_name";
         if (info.containsKey(langname) && info.get(langname) !=null) {
            namelang= (String) info.get(langname);
         }
      }
      // A localized name that is present but empty also reaches this fallback, because only its
      // length is tested. Example: args "fr" with info {"fr_name":"", "label":"News"} gives
      // "News".
      if(namelang.length()==0&& info !=null && info.containsKey("label") && info.get("label")!=null){
         namelang = (String) info.get("label");
      }
      if (namelang.length()!=0) return namelang;
      else return name!= null ? name: "";
   }

   public  String getBroadcaster(){
      if (info != null && info.get("broadcaster") !=null) {
         return (String) info.get("broadcaster");
      }
      return "";
   }

   public String getBroadcastTime() {
      if (info != null && info.get("broadcastTime") !=null) {
         return (String) info.get("broadcastTime");
      }
      return "";
   }


   /**
    * There is no label step here, and an empty localized string is kept. With args "fr" and info
    * {"fr_description":""} the result is "". With no args the result is description, which may be
    * null.
    */
   public String getCategoryDescription(String... args){
      String descriptionLang=description;
      if (info != null && args.length > 0) {
         String desclang = args[0]+"_description";
         if (info.containsKey(desclang) && info.get(desclang) != null) {
            descriptionLang= (String) info.get(desclang);
         }
      }
      return descriptionLang;
   }
   
   public String getThumbnailUrl(){
      if(info != null && info.get("thumbnailUrl") != null) {
         return (String) info.get("thumbnailUrl");
      }
      return null;
   }
   public String getColor(){
      if(info != null && info.get("colorPallet") != null) {
         return (String) info.get("colorPallet");
      }
      return null;
   }
   /**
    * At most one of the four view-type checks can be true for a given mobileViewType. All four are
    * false when info or that key is missing.
    */
   public Boolean isSlider(){
      return info != null && info.get("mobileViewType") != null && info.get("mobileViewType").equals("slider");
   }
   public Boolean isHorizontalCards(){
      return info != null && info.get("mobileViewType") != null && info.get("mobileViewType").equals("horizontal_cards");
   }

   public Boolean isVerticalCards(){
      return info != null && info.get("mobileViewType") != null && info.get("mobileViewType").equals("vertical_cards");
   }

   public Boolean isPosterNetflix(){
      return info != null && info.get("mobileViewType") != null && info.get("mobileViewType").equals("poster_carousel");
   }
}
