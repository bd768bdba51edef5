/*
 * Tells, for an entity name compared ignoring case, which parent table supplies the key columns
 * that entity needs, returning those links as Relation objects. Most account-level entities link
 * InstagramBusinessAccountId to InstagramPages. Media-level entities link to Media, replies to
 * Comments and story insights to Stories. Several branches add nothing when the where clause
 * already names the key column, as judged by hasCondition from the base class.
 */
package CyraLor;

import java.util.ArrayList;

public class InstagramInsightsRelations extends RelationProviderBase {

  /**
   * Entities for which getRelations returns nothing once the inherited columns include id.
   */
  public static final String[] SKIP_ENTITIES = {
      "Comments", "Replies"
  };

  public InstagramInsightsRelations(DataConnection connection, QueryContext query) {
    super(connection, query);
    // Every instance turns on the base class's relationsEnabled switch.
    this.relationsEnabled = true;
  }

  @Override
  public ArrayList<Relation> getRelations(String entity, String where) throws ProviderException {
    ArrayList<Relation> relationList = new ArrayList<Relation>();

    // The early return needs both conditions, arrayContains reporting the entity in SKIP_ENTITIES
    // and an id column being present; otherwise the entity goes through the branches below.
    if (ConfigUtils.arrayContains(SKIP_ENTITIES, entity)) {
      if (this.columns.has("id")) {
        return relationList;
      }
    }

    if (ConfigUtils.equalsIgnoreCase(entity, "accountinsights")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "comments") && !hasCondition(where, "MediaId")) {
      // The multi-column form links MediaId and InstagramBusinessAccountId to Media's Id and
      // InstagramBusinessAccountId; mapColumn then pairs MediaId with Id.
      Relation relation = new Relation(new String[] {
          "MediaId", "InstagramBusinessAccountId"
      }, "Media", new String[] {
          "Id", "InstagramBusinessAccountId"
      }, new String[] {
          "MediaId", "InstagramBusinessAccountId"
      });
      relation.mapColumn("MediaId", "Id");
      relationList.add(relation);
    } else if (ConfigUtils.equalsIgnoreCase(entity, "media") && !hasCondition(where, "InstagramBusinessAccountId") && !hasCondition(where, "Id")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "igmedia") && !hasCondition(where, "id")) {
      relationList.add(new Relation(new String[] {
          "Id", "InstagramBusinessAccountId"
      }, "Media", new String[] {
          "Id", "InstagramBusinessAccountId"
      }, new String[] {
          "Id", "InstagramBusinessAccountId"
      }));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "instagrambusinessprofile")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "stories")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "audienceinsights")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "onlinefollowers")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "mediainsights") && !hasCondition(where, "MediaId")) {
      Relation relation = new Relation(new String[] {
          "MediaId", "InstagramBusinessAccountId"
      }, "Media", new String[] {
          "Id", "InstagramBusinessAccountId"
      }, new String[] {
          "MediaId", "InstagramBusinessAccountId"
      });
      relation.mapColumn("MediaId", "Id");
      relation.filter = "WHERE MediaType in ('IMAGE','CAROUSEL_ALBUM','VIDEO') AND MediaProductType != 'REELS'";
      relationList.add(relation);
    } else if (ConfigUtils.equalsIgnoreCase(entity, "mediainsightsreels") && !hasCondition(where, "MediaId")) {
      Relation relation = new Relation(new String[] {
          "MediaId", "InstagramBusinessAccountId"
      }, "Media", new String[] {
          "Id", "InstagramBusinessAccountId"
      }, new String[] {
          "MediaId", "InstagramBusinessAccountId"
      });
      relation.mapColumn("MediaId", "Id");
      relation.filter = "WHERE MediaType in ('IMAGE','CAROUSEL_ALBUM','VIDEO') AND MediaProductType = 'REELS'";
      relationList.add(relation);
    } else if (ConfigUtils.equalsIgnoreCase(entity, "replies") && !hasCondition(where, "commentid")) {
      Relation relation = new Relation(new String[] {
          "CommentId", "InstagramBusinessAccountId"
      }, "Comments", new String[] {
          "Id", "InstagramBusinessAccountId"
      }, new String[] {
          "CommentId", "InstagramBusinessAccountId"
      });
      relation.mapColumn("CommentId", "Id");
      relationList.add(relation);
    } else if (ConfigUtils.equalsIgnoreCase(entity, "tags")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "accountfollowtype")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "accountmediaproducttype")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "accountwithoutbreakdown")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "accounttimeserieswithoutbreakdown")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "accounttimeseriesmediaproducttype")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "accounttimeseriesfollowtype")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    } else if (ConfigUtils.equalsIgnoreCase(entity, "mediainsightspost")) {
      Relation relation = new Relation("MediaId", "Media", "Id", null, "WHERE MediaType in ('IMAGE','VIDEO') AND media.MediaProductType ='FEED'");
      relationList.add(relation);
    } else if (ConfigUtils.equalsIgnoreCase(entity, "mediainsightspostalbum")) {
      Relation relation = new Relation("MediaId", "Media", "Id", null, "WHERE MediaType ='CAROUSEL_ALBUM' AND media.MediaProductType ='FEED'");
      relationList.add(relation);
    } else if (ConfigUtils.equalsIgnoreCase(entity, "mediainsightsstory")) {
      // Story insights take MediaId from the Id of Stories, with the two names paired through
      // mapColumn.
      Relation relation = new Relation("MediaId", "Stories", "Id", new String[] {
          "MediaId"
      });
      relation.mapColumn("MediaId", "Id");
      relationList.add(relation);
    } else if (ConfigUtils.equalsIgnoreCase(entity, "accountcontactbuttontype")) {
      relationList.add(new Relation("InstagramBusinessAccountId", "InstagramPages", "InstagramBusinessAccountId", "BusinessAccountId", ""));
    }
    // Entities not named above get an empty list, never null.
    return relationList;
  }
}
