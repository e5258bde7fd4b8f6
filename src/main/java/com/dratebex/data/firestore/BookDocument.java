/*
 * Represents one book stored in Firestore under collections/{collectionId}/books. It converts the
 * book between three forms: the field map Firestore returns, the map written back, and an Android
 * Parcel. Reads go through fromSnapshot, which builds an instance from the snapshot's map and then
 * attaches the document id; writes go through getDictionary. save, update, delete, load and listen
 * target the collection returned by CollectionDocuments.getCurrentCollectionId(), while listenAll
 * takes the collection id as an argument. The Parcel constructor and writeToParcel must read and
 * write fields in the same order with the same null markers.
 */
package com.dratebex.data.firestore;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.dratebex.helpers.CollectionDocuments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class BookDocument implements Parcelable {

    /**
     * Copies each known key whose value is non-null; missing keys leave the field null and unknown
     * keys are ignored. The casts expect Firestore's own value types: whole numbers arrive as Long
     * and floating-point numbers as Double. For example, an averageRating stored as the integer 4
     * would come back as a Long and the Double cast would throw ClassCastException. The id is not
     * in the map and must be set afterwards, as fromSnapshot does.
     */
    public BookDocument(@NonNull Map<String, Object> bookDict) {

        if (bookDict.get("isbn") != null) {
            this.isbn = (String) bookDict.get("isbn");
        }
        if (bookDict.get("title") != null) {
            this.title = (String) bookDict.get("title");
        }
        if (bookDict.get("author") != null) {
            this.author = (String) bookDict.get("author");
        }
        if (bookDict.get("userUploadedPhoto") != null) {
            this.userUploadedPhoto = (Blob) bookDict.get("userUploadedPhoto");
        }
        if (bookDict.get("coverPhotoUrl") != null) {
            this.coverPhotoUrl = (String) bookDict.get("coverPhotoUrl");
        }
        if (bookDict.get("userRating") != null) {
            this.userRating = (Long) bookDict.get("userRating");
        }
        if (bookDict.get("averageRating") != null) {
            this.averageRating = (Double) bookDict.get("averageRating");
        }
        if (bookDict.get("ratingsCount") != null) {
            this.ratingsCount = (Long) bookDict.get("ratingsCount");
        }
        if (bookDict.get("readState") != null) {
            this.readState = (String) bookDict.get("readState");
        }
        if (bookDict.get("visibility") != null) {
            this.visibility = (String) bookDict.get("visibility");
        }
        if (bookDict.get("publisher") != null) {
            this.publisher = (String) bookDict.get("publisher");
        }
        if (bookDict.get("publishDate") != null) {
            this.publishDate = (Double) bookDict.get("publishDate");
        }
        if (bookDict.get("numPages") != null) {
            this.numPages = (Long) bookDict.get("numPages");
        }
        if (bookDict.get("format") != null) {
            this.format = (String) bookDict.get("format");
        }
        if (bookDict.get("desc") != null) {
            this.desc = (String) bookDict.get("desc");
        }
        if (bookDict.get("originalSource") != null) {
            this.originalSource = (String) bookDict.get("originalSource");
        }
        if (bookDict.get("shareLink") != null) {
            this.shareLink = (String) bookDict.get("shareLink");
        }
        if (bookDict.get("isInWishlist") != null) {
            this.isInWishlist = (Boolean) bookDict.get("isInWishlist");
        }

        // The nested "meta" map is handed to MetaDocument as it was read.
        if (bookDict.get("meta") != null) {
            this.metaDocument = new MetaDocument((Map<String, Object>) bookDict.get("meta"));
        }
    }

    /**
     * Empty instance with every field null, for building a new book before save.
     */
    public BookDocument() {

    }

    /**
     * Lets Android rebuild a BookDocument from a Parcel by delegating to the protected Parcel
     * constructor.
     */
    public static final Creator<BookDocument> CREATOR = new Creator<BookDocument>() {
        @Override
        public BookDocument createFromParcel(Parcel in) {
            return new BookDocument(in);
        }

        @Override
        public BookDocument[] newArray(int size) {
            return new BookDocument[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes: id, isbn, title, author, photo bytes,
     * cover URL, then the numeric and string fields, the wishlist byte and finally metaDocument.
     * Any reordering shifts every later read onto the wrong value.
     */
    protected BookDocument(Parcel in) {
        id = in.readString();
        isbn = in.readString();
        title = in.readString();
        author = in.readString();
        // createByteArray returns null when null was written, so a missing photo stays null rather
        // than becoming an empty Blob.
        byte[] bytes = in.createByteArray();
        if (bytes != null) {
            userUploadedPhoto = Blob.fromBytes(bytes);
        }

        coverPhotoUrl = in.readString();
        // Each nullable number is preceded by a marker byte: 0 means null and nothing follows, 1
        // means the value follows.
        if (in.readByte() == 0) {
            userRating = null;
        } else {
            userRating = in.readLong();
        }
        if (in.readByte() == 0) {
            averageRating = null;
        } else {
            averageRating = in.readDouble();
        }
        if (in.readByte() == 0) {
            ratingsCount = null;
        } else {
            ratingsCount = in.readLong();
        }
        readState = in.readString();
        visibility = in.readString();
        publisher = in.readString();
        if (in.readByte() == 0) {
            publishDate = null;
        } else {
            publishDate = in.readDouble();
        }
        if (in.readByte() == 0) {
            numPages = null;
        } else {
            numPages = in.readLong();
        }
        format = in.readString();
        desc = in.readString();
        originalSource = in.readString();
        shareLink = in.readString();
        byte tmpIsInWishlist = in.readByte();
        // Decodes the three-state wishlist byte: 0 gives null, 1 gives true and any other value,
        // normally 2, gives false.
        isInWishlist = tmpIsInWishlist == 0 ? null : tmpIsInWishlist == 1;
        // Requires MetaDocument to be Parcelable; a null written by writeParcelable reads back as
        // null.
        metaDocument = in.readParcelable(MetaDocument.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(isbn);
        dest.writeString(title);
        dest.writeString(author);
        // The Blob is stored as its raw bytes; null is written as a null array so the reader's
        // createByteArray gets null back.
        if (userUploadedPhoto == null) {
            dest.writeByteArray(null);
        } else {
            dest.writeByteArray(userUploadedPhoto.toBytes());
        }

        dest.writeString(coverPhotoUrl);
        // Writes the marker byte the Parcel constructor checks first; the null branch is required
        // because writeLong would unbox null and throw NullPointerException.
        if (userRating == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(userRating);
        }
        if (averageRating == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(averageRating);
        }
        if (ratingsCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(ratingsCount);
        }
        dest.writeString(readState);
        dest.writeString(visibility);
        dest.writeString(publisher);
        if (publishDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(publishDate);
        }
        if (numPages == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(numPages);
        }
        dest.writeString(format);
        dest.writeString(desc);
        dest.writeString(originalSource);
        dest.writeString(shareLink);
        // Encodes the Boolean in one byte, null as 0, true as 1 and false as 2, so that false
        // stays distinct from null. Example: false is written as 2, and the reader computes 2 ==
        // 1, which is false.
        dest.writeByte((byte) (isInWishlist == null ? 0 : isInWishlist ? 1 : 2));
        dest.writeParcelable(metaDocument, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // PROPERTIES - START

    private String id;
    /**
     * Every field is a reference or boxed type, so null can mean the value is absent:
     * getDictionary leaves null fields out and the map constructor leaves them null. id is never
     * read from or written to the map; it holds the Firestore document id.
     */
    private String isbn;
    private String title;
    private String author;
    private Blob userUploadedPhoto;
    private String coverPhotoUrl;
    private Long userRating;
    private Double averageRating;
    private Long ratingsCount;
    private String readState;
    private String visibility;
    private String publisher;
    private Double publishDate;
    private Long numPages;
    private String format;
    private String desc;
    private String originalSource;
    private String shareLink;
    private Boolean isInWishlist;

    // Sync information
    private MetaDocument metaDocument;

    // PROPERTIES - END

    // GETTERS AND SETTERS

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Blob getUserUploadedPhoto() {
        return userUploadedPhoto;
    }

    public void setUserUploadedPhoto(Blob userUploadedPhoto) {
        this.userUploadedPhoto = userUploadedPhoto;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public Long getUserRating() {
        return userRating;
    }

    public void setUserRating(Long userRating) {
        this.userRating = userRating;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(Double averageRating) {
        this.averageRating = averageRating;
    }

    public Long getRatingsCount() {
        return ratingsCount;
    }

    public void setRatingsCount(Long ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public Double getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Double publishDate) {
        this.publishDate = publishDate;
    }

    public Long getNumPages() {
        return numPages;
    }

    public void setNumPages(Long numPages) {
        this.numPages = numPages;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOriginalSource() {
        return originalSource;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public Boolean getInWishlist() {
        return isInWishlist;
    }

    public void setInWishlist(Boolean inWishlist) {
        isInWishlist = inWishlist;
    }

    // DICTIONARY METHODS

    public Map<String, Object> getDictionary() {
        // Builds a fresh map holding only non-null fields, and never the id. Because save and
        // update pass this map to set, which replaces the whole stored document, any key whose
        // field is now null disappears from the stored book.
        Map<String, Object> data = new HashMap<>();

        if (isbn != null) {
            data.put("isbn", isbn);
        }
        if (title != null) {
            data.put("title", title);
        }
        if (author != null) {
            data.put("author", author);
        }
        if (userUploadedPhoto != null) {
            data.put("userUploadedPhoto", userUploadedPhoto);
        }
        if (coverPhotoUrl != null) {
            data.put("coverPhotoUrl", coverPhotoUrl);
        }
        if (userRating != null) {
            data.put("userRating", userRating);
        }
        if (averageRating != null) {
            data.put("averageRating", averageRating);
        }
        if (ratingsCount != null) {
            data.put("ratingsCount", ratingsCount);
        }

        if(readState != null) {
            data.put("readState", readState);
        }
        if (visibility != null) {
            data.put("visibility", visibility);
        }

        if (publisher != null) {
            data.put("publisher", publisher);
        }
        if (publishDate != null) {
            data.put("publishDate", publishDate);
        }
        if (numPages != null) {
            data.put("numPages", numPages);
        }

        if (format != null) {
            data.put("format", format);
        }
        if (desc != null) {
            data.put("desc", desc);
        }
        if (originalSource != null) {
            data.put("originalSource", originalSource);
        }
        if (shareLink != null) {
            data.put("shareLink", shareLink);
        }
        if (isInWishlist != null) {
            data.put("isInWishlist", isInWishlist);
        }

        // The nested meta document is turned into its own map before MetaDocument.setMeta is
        // applied to the whole result, so setMeta receives a map that already contains any "meta"
        // entry.
        if (metaDocument != null) {
            data.put("meta", metaDocument.getDictionary());
        }
        MetaDocument.setMeta(data);

        return data;
    }

    // CRUD METHODS

    public void save (OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        BookDocument.getNewBookReference(CollectionDocuments.getCurrentCollectionId())
                .set(getDictionary())
                .addOnFailureListener(onFailureListener)
                .addOnSuccessListener(onSuccessListener);
    }

    public void update (OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        // Uses set rather than Firestore's update, so the stored document is replaced by
        // getDictionary's map: fields that are now null are deleted, and a book that no longer
        // exists is recreated. Requires getId() to be set, as fromSnapshot or setId do.
        BookDocument.getBookReference(CollectionDocuments.getCurrentCollectionId(), getId())
                .set(getDictionary())
                .addOnFailureListener(onFailureListener)
                .addOnSuccessListener(onSuccessListener);
    }

    public Task<Void> delete() {
      // Returns the task so the caller attaches its own listeners. It targets the current
      // collection, so that must be the collection the book was loaded from.
      return BookDocument.getBookReference(CollectionDocuments.getCurrentCollectionId(), getId())
                .delete();
    }

    // QUERY METHODS

    public static CollectionReference getAllBooksCollectionReference(@NonNull String collectionId) {
        // Builds the path collections/{collectionId}/books; every reference helper below derives
        // from it.
        return FirebaseFirestore.getInstance().collection("collections")
                .document(collectionId).collection("books");
    }

    public static DocumentReference getNewBookReference(@NonNull String collectionId) {
        return getAllBooksCollectionReference(collectionId).document();
    }

    public static DocumentReference getBookReference(@NonNull String collectionId,
                                                     @NonNull String bookId) {
        return getAllBooksCollectionReference(collectionId).document(bookId);
    }

    public static BookDocument fromSnapshot(DocumentSnapshot documentSnapshot) {
        // Returns null both for a null snapshot, as delivered alongside listener errors, and for a
        // snapshot of a document that does not exist, whose getData() is null.
        if ((documentSnapshot == null) || (documentSnapshot.getData() == null)) return null;

        BookDocument bookDocument = new BookDocument(documentSnapshot.getData());
        bookDocument.setId(documentSnapshot.getId());
        return bookDocument;
    }

    public static void load(@NonNull String bookId,
                            final OnSuccessListener<BookDocument> listener,
                            OnFailureListener onFailureListener) {
        // The success listener may receive null when no book has the given id, because
        // fromSnapshot maps a non-existent document to null.
        BookDocument.getBookReference(CollectionDocuments.getCurrentCollectionId(), bookId).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        listener.onSuccess(BookDocument.fromSnapshot(documentSnapshot));
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    public static ListenerRegistration listen(@NonNull String bookId,
                                              final EventListener<BookDocument> bookDocumentsEventListener) {
       // The error is forwarded unchanged together with the converted book; when an error leaves
       // the snapshot null, the book passed along is null too. The returned registration must be
       // removed to stop updates.
       return BookDocument.getBookReference(CollectionDocuments.getCurrentCollectionId(), bookId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        bookDocumentsEventListener.onEvent(BookDocument.fromSnapshot(documentSnapshot), e);
                    }
                });
    }

    public static ListenerRegistration listenAll(@NonNull String collectionId,
                                              final EventListener<List<BookDocument>> bookDocumentsEventListener) {
        return BookDocument.getAllBooksCollectionReference(collectionId)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // On an error the query snapshot is not used, and the listener gets a null
                        // list together with the exception.
                        if (e != null) {
                            bookDocumentsEventListener.onEvent(null, e);
                            return;
                        }

                        List<DocumentSnapshot> documentSnapshots = queryDocumentSnapshots.getDocuments();
                        // Builds an immutable list in the query's result order; an empty books
                        // collection yields an empty list, not null.
                        ImmutableList.Builder<BookDocument> bookDocumentBuilder = ImmutableList.builder();

                        for (DocumentSnapshot documentSnapshot : documentSnapshots) {
                            BookDocument bookDocument = BookDocument.fromSnapshot(documentSnapshot);
                            bookDocumentBuilder.add(bookDocument);
                        }
                        bookDocumentsEventListener.onEvent(bookDocumentBuilder.build(), null);
                    }
                });
    }
}
