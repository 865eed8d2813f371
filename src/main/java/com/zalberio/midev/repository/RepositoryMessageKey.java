package com.zalberio.midev.repository;

/**
 * This class contains all of the constants used for the localized messages that can be created 
 * from a {@link com.zalberio.midev.repository.RepositoryRuntimeException}.
 */
public final class RepositoryMessageKey {

   /**
    * A key for message used when there is no category in the jcr:read all categories
    */
   public static final String CATEGORY_NOT_FOUND = "RepositoryEx_CategoryNotFound";
   
   /**
    * A key for message used when there is no  node, treenode or resource in the jcr. Arguments: Path and
    * treenode type
    */
   public static final String PATH_NOT_FOUND = "RepositoryEx_PathNotFound";
   
   
   /**
    * A key for message used when there node, treenode or resource in the jcr already be existed, arguments: Path and
    * treenode type
    */
   public static final String PATH_ALREADY_EXISTS = "RepositoryEx_PathAlreadyExists";

   /**
    * A key for this message indicating there is an access violation
    */
   public static final String ACCESS_DENIED = "RepositoryEx_AccessDenied";

   /**
	 * A key for this message indicating there is an issue with NodeType registration
	 */
	public static final String NODE_TYPE_REGISTRATION = "RepositoryEx_NodeTypeRegistration";

   /**
    * A key for this message indicating that the http request failed. Arguments: Status Code
    */
   public static final String HTTP_REQUEST_FAILED_WITH_STATUS_CODE = "RepositoryEx_HttpRequestFailedWithStatusCode";

   /**
    * A key for this message indicating that the http request failed. Arguments: Message
    */
   public static final String HTTP_REQUEST_FAILED_WITH_MESSAGE = "RepositoryEx_HttpRequestFailedWithMessage";

   /**
    * A key for this message indicating that the http request failed. Arguments: Status Code, Message
    */
   public static final String HTTP_REQUEST_FAILED_WITH_STATUS_AND_MESSAGE = "RepositoryEx_HttpRequestFailedWithStatusAndMessage";

   /**
    * A key for this message indicating that the URI provided is not a resource
    */
   public static final String NOT_A_RESOURCE = "RepositoryEx_NotAResource";
   
   /**
    * A key for this message indicating that the trying to interact with the jcr as a category 
    * but it is not a category node
    */
   public static final String NOT_A_CATEGORY = "RepositoryEx_NotACategory";

   /**
    * Exception message used when the process detects and invalid resource type.
    */
   public static final String INVALID_RESOURCE_TYPE="RepositoryEx_InvalidResourceType";

   /**
    * Exception message used when the resource is not found.
    */
   public static final String RESOURCE_NOT_FOUND="RepositoryEx_ResourceNotFound";

   /**
    * Exception message used when the resource file cannot be found.
    */
   public static final String RESOURCE_FILE_NOT_FOUND="RepositoryEx_FileNotFound";

   /**
    * Exception message used when the resource path is invalid.
    */
   public static final String RESOURCE_INVALID_PATH="RepositoryEx_InvalidPath";
   
   /**
    * Exception message used when the ACL manager not set in session object
    */
   public static final String ACL_MANAGER_NOT_SET="RepositoryEx_ACLManagerNotSet";
   
   /**
    * Exception message used when there is JCR exception in the repository
    */
   public static final String REPO_ERROR="RepositoryEx_RepoError";
   
   /**
    * Exception message used when the removeAllPermissions flag is not set
    */
   public static final String REMOVE_ALL_PERMISSIONS="RepositoryEx_RemoveAllPermissions";
   
   /**
    * Exception message used when it is unable to list the available users
    */
   public static final String LIST_ALL_USERS = "RepositoryEx_ListAllUsers";
   
   /**
    * Exception message used when the Jackrabit security user manager is not available
    */
   public static final String USER_MANAGER_NOT_AVILABLE = "RepositoryEx_UserManagerNotAvilable";
   
   /**
    * Exception message used when it can not access to Jackrabit AccessControlManager
    */
   public static final String CAN_NOT_ACCESS_ACCESSCONTROLMANAGER = "RepositoryEx_AccessControlManager";
   
   /**
    * Exception message used to notify timestamp related issues
    */
   public static final String TIMESTAMP_ACCESS = "RepositoryEx_Timestamp";

}
