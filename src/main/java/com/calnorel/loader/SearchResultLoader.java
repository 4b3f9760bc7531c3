/*
 * Runs one search of the chosen kind through the Search API, asking for up to 50 hits from offset
 * 0, and flattens the relevancy-grouped reply into one flat list of entities for a list view. Each
 * non-empty relevancy group becomes a header row followed by at most ten results, with any
 * remainder packed into a SearchResultMore row that hands them out ten at a time. Class searches
 * also fetch the current user, so results at the user's schools can be split into one section per
 * network. A null reply, or the ANSWERS type, which falls to the default branch, makes load return
 * null.
 */
package com.calnorel.loader;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Search;
import com.calnorel.openapi.Users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchResultLoader extends SbAsyncTaskLoader<List<Entity>>
{
	private static final String TAG = SearchResultLoader.class.getSimpleName();

	/**
	 * The maximum number of search results to return from the API request.
	 */
	private static final int NUM_RESULTS_TO_GET = 50;

	/**
	 * The number of search results to show on the view before showing the "More"
	 * option
	 */
	private static final int NUM_RESULTS_TO_SHOW = 10;
	
	/**
	 * Token, query and type are fixed at construction; load reads them and keeps no other state
	 * between calls.
	 */
	final private String token;
	private String query;
	private SEARCH_TYPE searchType;
	
	public static enum SEARCH_TYPE
	{
		MATERIALS, CLASSES, ADD_CLASSES, PEOPLE, ANSWERS
	}
	
	public SearchResultLoader(final Context context, final String token,
            final String query, final SEARCH_TYPE searchType)
    {
        super(context);
        this.token = token;
        this.query = query;
        this.searchType = searchType;
    }

	@Override
    public List<Entity> load() throws SbException {
		// Result stays null for a null reply and for any type without a branch below.
		Log.d(TAG, "Logging: searchType " + searchType);
		List<Entity> result = null;
		
		switch (searchType)
		{
			case MATERIALS:
				SearchResult<DocumentDisplay> documentSearchResult = 
						Search.searchDocuments(token, query, NUM_RESULTS_TO_GET, 0);
				if (documentSearchResult != null)
				{
					result = unrollDocumentSearchResults(documentSearchResult.getSearchResults());
				}
				break;
			case CLASSES:
			{
				SearchResult<FamilyDisplay> classSearchResult = 
						Search.searchClasses(token, query, NUM_RESULTS_TO_GET, 0);
				// The user is fetched only when the search returned something, and only for class
				// searches, because only the family unroll needs the user's networks.
				if (classSearchResult != null)
				{
					final UserContainer user = Users.getUser(token);
					result = unrollFamilySearchResults(classSearchResult.getSearchResults(), user);
				}
				break;
			}
			case ADD_CLASSES:
			{
				SearchResult<FamilyDisplay> addClassSearchResult = 
						Search.searchForAddClasses(token, query, NUM_RESULTS_TO_GET, 0);
				if (addClassSearchResult != null)
				{
					final UserContainer user = Users.getUser(token);
					result = unrollFamilySearchResults(addClassSearchResult.getSearchResults(), user);
				}
				break;
			}
			case PEOPLE:
				SearchResult<UserSearchContainer> peopleSearchResult = 
						Search.searchUsers(token, query, NUM_RESULTS_TO_GET, 0);
				if (peopleSearchResult != null)
				{
					result = unrollUserSearchResults(peopleSearchResult.getSearchResults());
				}
				break;
			default:
				break;
		}
		return result;
	}

	public SEARCH_TYPE getSearchType()
	{
		return searchType;
	}

	private List<Entity> unrollDocumentSearchResults(
			final Map<SearchRelevancy, List<DocumentDisplay>> searchResults)
	{
		final List<Entity> allResults = new ArrayList<Entity>();
		// Walking SearchRelevancy.values() instead of the map fixes the section order to the
		// enum's declaration order, whatever order the map holds.
		for (SearchRelevancy relevancy : SearchRelevancy.values())
		{
			final List<DocumentDisplay> results = searchResults.get(relevancy);
			// we don't show a header with 0 results
			if (results == null || results.size() == 0)
			{
				continue;
			}
			// Sort so study guides are on top.
			Collections.sort(results, DocumentBase.STUDY_GUIDES_ON_TOP);
			allResults.add(SearchResultHeader.createSearchResultHeader(relevancy));
			unrollHelper(allResults, results);
		}
		return allResults;
	}

	/**
	 * Only the MY_NETWORK group produces rows here, and only when the user has at least one
	 * network. Every other relevancy is passed over, so a class search returns an empty list
	 * unless it has hits at the user's schools.
	 */
	private List<Entity> unrollFamilySearchResults(
			final Map<SearchRelevancy, List<FamilyDisplay>> searchResults,
			final UserContainer user)
	{
		final List<Entity> allResults = new ArrayList<Entity>();
		for (SearchRelevancy relevancy : SearchRelevancy.values())
		{
			final List<FamilyDisplay> results = searchResults.get(relevancy);
			// we don't show a header with 0 results
			if (results == null || results.size() == 0)
			{
				continue;
			}
			
			// The user or its network list may be null, and an empty list then takes the same path
			// as having no networks.
			List<NetworkDisplay> userNetworks = Collections.emptyList();
			if (user != null && user.getNetworks() != null)
			{
				userNetworks = user.getNetworks();
			}
			
			if (relevancy.equals(SearchRelevancy.MY_NETWORK) && !userNetworks.isEmpty())
			{
				// Separate the search results by network id.
				final SparseArray<List<FamilyDisplay>> separatedResults = new SparseArray<List<FamilyDisplay>>();
				for (final FamilyDisplay result : results)
				{
					// Results with no network key cannot be placed under a school header, so they
					// are dropped.
					if (result.getNetworkKey() == null)
						continue;

					final Integer id = result.getNetworkKey().getId();
					if (separatedResults.get(id) == null)
						separatedResults.put(id, new ArrayList<FamilyDisplay>());
					separatedResults.get(id).add(result);
				}
				
				// Create headers for each network
				for (int x = 0; x < separatedResults.size(); x++)
				{
					final Integer id = separatedResults.keyAt(x);

					// The fallback title is used when a result's network id matches none of the
					// user's networks.
					String networkName = "My School";
					for (final NetworkDisplay network : userNetworks)
					{
						if (network.getEntityKey().getId().equals(id))
						{
							networkName = network.getName();
							break;
						}
					}
					Log.d(TAG, "Logging: unrollFamilySearchResults networkName " + networkName);
					allResults.add(new SearchResultHeader(networkName));
					unrollHelper(allResults, separatedResults.valueAt(x));
				}

			}
		}
		return allResults;
	}

	private List<Entity> unrollUserSearchResults(
			final Map<SearchRelevancy, List<UserSearchContainer>> searchResults)
	{
		final List<Entity> allResults = new ArrayList<Entity>();
		for (SearchRelevancy relevancy : SearchRelevancy.values())
		{
			final List<UserSearchContainer> results = searchResults.get(relevancy);
			// we don't show a header with 0 results
			if (results == null || results.size() == 0)
			{
				continue;
			}
			allResults.add(SearchResultHeader.createSearchResultHeader(relevancy));
			unrollHelper(allResults, results);
		}
		return allResults;
	}
	
	/**
	 * Example: 23 results add the first 10 directly, then one SearchResultMore built from the
	 * other 13. With 10 or fewer, all are added and no "more" row appears.
	 */
	private void unrollHelper(final List<Entity> allResults, final List<? extends Entity> results)
	{
		if (results.size() > NUM_RESULTS_TO_SHOW)
		{
			allResults.addAll(results.subList(0, NUM_RESULTS_TO_SHOW));
			allResults.add(new SearchResultMore(results.subList(NUM_RESULTS_TO_SHOW, results.size())));
		}
		else
		{
			allResults.addAll(results);
		}
	}

	public static class SearchResultHeader extends Entity
	{
		private static final long serialVersionUID = 1L;
		
		private String header = "";

		public SearchResultHeader(final String header)
		{
			this.header = header;
		}

		public String getHeader()
		{
			return header;
		}
		
		/**
		 * Maps a relevancy group to its header text through string resources on the application
		 * context, so no Context has to be passed in. Relevancies without a case get the generic
		 * label.
		 */
		public static SearchResultHeader createSearchResultHeader(final SearchRelevancy relevancy)
		{
			final SearchResultHeader header;
			switch(relevancy){
    			case MY_GROUP:
    				header = new SearchResultHeader(SbApplication.getAppContext().
    						getString(R.string.my_classes_profs));
    				break;
    			case MY_FAMILY:
    				header = new SearchResultHeader(SbApplication.getAppContext()
    						.getResources().getString(R.string.in_my_classes));
    				break;
    			case CALNOREL:
    				header = new SearchResultHeader(SbApplication.getAppContext()
    						.getResources().getString(R.string.independt_authored));
    				break;
    			case MY_TEXTBOOK:
    				header = new SearchResultHeader(SbApplication.getAppContext()
    						.getResources().getString(R.string.in_classes_using));
    				break;
    			case MY_SUBJECT:
    				header = new SearchResultHeader(SbApplication.getAppContext()
    						.getResources().getString(R.string.in_my_depts));
    				break;
    			case MY_NETWORK:
    				header = new SearchResultHeader(SbApplication.getAppContext()
    						.getResources().getString(R.string.at_my_schools));
    				break;
    			default:
    				header = new SearchResultHeader(SbApplication.getAppContext()
    						.getResources().getString(R.string.on_sb));
    				break;
    		}
			return header;
		}

		/**
		 * Header, more and footer rows all return null here because they stand for no stored
		 * entity.
		 */
		@Override
		public EntityKey getEntityKey()
		{
			return null;
		}
	}

	/**
	 * Holds the results past the first page in its own LinkedList, copied from the sublist views
	 * it is given, and releases them in pages of MORE_NUM.
	 */
	public static class SearchResultMore extends Entity
	{
		private static final int MORE_NUM = NUM_RESULTS_TO_SHOW;

		private static final long serialVersionUID = 1L;

		private String name;

		private List<Entity> results = new LinkedList<Entity>();

		public SearchResultMore(final List<? extends Entity> results)
		{
			this.results.addAll(results);
			setName();
		}

		/**
		 * Takes up to MORE_NUM results off the front and relabels the row. Example with 13 held:
		 * the first call returns 10 and the label becomes "Show 3 more", the second returns 3 and
		 * "No more results", and any later call returns null.
		 */
		public List<Entity> getMore()
		{
			final List<Entity> more;
			if (results.isEmpty()) {
	            more = null;
	        }
			else
			{
				more = new ArrayList<Entity>(MORE_NUM);
				for (int x = 0; x < MORE_NUM && results.size() > 0; x++)
				{
					more.add(results.remove(0));
				}
				
				setName();
			}
			return more;
		}

		public boolean hasMore()
		{
			return results.size() > 0;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * The label always counts the next page, not the total left: 25 held reads "Show 10 more".
		 */
		private void setName()
		{
			if (results.isEmpty())
			{
				name = "No more results";
			}
			else
			{
				final int more = Math.min(MORE_NUM, results.size());
				name = "Show " + more + " more";
			}
		}

		@Override
		public EntityKey getEntityKey()
		{
			return null;
		}
	}

	/**
	 * A plain text row in the same form as the header.
	 */
	public static class SearchResultFooter extends Entity
	{
		private static final long serialVersionUID = 1L;
		
		private String footer = "";

		public SearchResultFooter(final String footer)
		{
			this.footer = footer;
		}

		public String getFooter()
		{
			return footer;
		}

		@Override
		public EntityKey getEntityKey()
		{
			return null;
		}
	}

}
