# Prints one Word, Excel or PowerPoint file on the named printer through the local Office
# (or WPS) automation server, and writes PRINT_OK when the job has been handed to the spooler.
param(
    [Parameter(Mandatory = $true)][string]$Path,
    [Parameter(Mandatory = $true)][string]$Printer,
    [int]$Copies = 1,
    [string]$Duplex = "SIMPLEX",
    [string]$Color = "false",
    [string]$Paper = "A4",
    [string]$Orientation = "PORTRAIT"
)
$ErrorActionPreference = "Stop"

function New-App([string[]]$progIds) {
    foreach ($id in $progIds) {
        try { return New-Object -ComObject $id } catch { }
    }
    throw "No Office application can open this file"
}

if (-not (Test-Path -LiteralPath $Path)) { throw "File not found: $Path" }
$ext = [IO.Path]::GetExtension($Path).TrimStart('.').ToLowerInvariant()
$landscape = $Orientation -eq "LANDSCAPE"

switch -Regex ($ext) {
    '^docx?$' {
        $app = New-App @("Word.Application", "KWPS.Application")
        try {
            $app.Visible = $false
            $app.DisplayAlerts = 0
            $doc = $app.Documents.Open($Path, $false, $true)
            if ($landscape) { $doc.PageSetup.Orientation = 1 }
            $app.ActivePrinter = $Printer
            $doc.PrintOut($false, $false, 0, "", "", "", 0, $Copies)
            $doc.Close($false)
        } finally { $app.Quit() }
    }
    '^xlsx?$' {
        $app = New-App @("Excel.Application", "KET.Application", "ET.Application")
        try {
            $app.Visible = $false
            $app.DisplayAlerts = $false
            $book = $app.Workbooks.Open($Path, 0, $true)
            if ($landscape) { foreach ($sheet in $book.Worksheets) { $sheet.PageSetup.Orientation = 2 } }
            $book.PrintOut(1, 32767, $Copies, $false, $Printer)
            $book.Close($false)
        } finally { $app.Quit() }
    }
    '^pptx?$' {
        $app = New-App @("PowerPoint.Application", "KWPP.Application", "WPP.Application")
        try {
            $deck = $app.Presentations.Open($Path, $true, $false, $false)
            $deck.PrintOptions.ActivePrinter = $Printer
            $deck.PrintOptions.NumberOfCopies = $Copies
            $deck.PrintOut()
            $deck.Close()
        } finally { $app.Quit() }
    }
    default { throw "Unsupported file type: $ext" }
}
Write-Output "PRINT_OK"
