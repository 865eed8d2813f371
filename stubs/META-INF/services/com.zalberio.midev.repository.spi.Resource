com.zalberio.midev.repository.standin.XMLDocumentResource
