/*
 * Downloads a PDF from Firebase Storage under "documents/", using the path passed in the "url"
 * intent extra, into one fixed cache file, and shows it in a PDFView fitted to page width once the
 * download succeeds. The cached copy is deleted when the activity is destroyed, and the back
 * button just finishes the activity.
 */
package com.elrofen.alexandria

import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import androidx.activity.ComponentActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.File

class PDFModuleActivity : ComponentActivity() {
    lateinit var storage: FirebaseStorage
    lateinit var storageRef: StorageReference
    lateinit var localFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference
        setContentView(R.layout.activity_module_pdf)

        // The !! throws a NullPointerException if the activity is started without a "url" extra.
        val fileUrl = intent.getStringExtra("url")!!
        val pdfRef = storageRef.child("documents/$fileUrl")
        // Every open uses the same file name, so each download overwrites the previous one.
        localFile = File(cacheDir, "temp_pdf.pdf")
        Log.d("pdf", fileUrl)

        val pdfView: PDFView = findViewById(R.id.pdfView)
        // getFile runs in the background; the view stays empty until the success listener below
        // loads it, and on failure only a log line is written.
        pdfRef.getFile(localFile)
            .addOnSuccessListener {
                pdfView.fromFile(localFile)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .load()
            }
            .addOnFailureListener { exception ->
                Log.e("PDFModuleActivity", "Error downloading PDF: $exception")
            }

        val backButton: ImageButton = findViewById(R.id.back_button_pdf)
        backButton.setOnClickListener {
            finish() // close current activity upon clicking back button
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // deletes the downloaded PDF
        if (localFile.exists()) {
            localFile.delete()
        }
    }
}
